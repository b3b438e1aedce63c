package net.minecraft.client.renderer;

/**
 * Stand-in for Minecraft's GameRenderer (the renderer is not rebuilt): no post effect is on.
 */
public class GameRenderer {
    private PostChain currentEffect;

    public PostChain m_109149_() {
        return currentEffect;
    }
}
