package net.minecraft.client.gui.narration;

/**
 * Stand-in for Minecraft's NarratableEntry (the narrator is not rebuilt).
 */
public interface NarratableEntry {
}
