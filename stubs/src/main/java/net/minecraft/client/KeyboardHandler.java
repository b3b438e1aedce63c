package net.minecraft.client;

/**
 * Stand-in for Minecraft's KeyboardHandler: keeps the clipboard text.
 */
public class KeyboardHandler {
    private String clipboard = "";

    public void m_90911_(String text) {
        this.clipboard = text;
    }

    public String m_90876_() {
        return clipboard;
    }
}
