package net.minecraft.client.gui.narration;

/**
 * Stand-in for Minecraft's NarrationElementOutput (the narrator is not rebuilt).
 */
public interface NarrationElementOutput {
    void m_169143_(NarratedElementType type, String text);
}
