package net.minecraft.client.renderer;

/**
 * Stand-in for Minecraft's PostChain: a post-processing shader by name.
 */
public class PostChain {
    private final String name;

    public PostChain(String name) {
        this.name = name;
    }

    public String m_110022_() {
        return name;
    }
}
