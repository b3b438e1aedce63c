package net.minecraft.client.gui;

import net.minecraft.ChatFormatting;

/**
 * Stand-in for Minecraft's Font: every character is 6 pixels wide.
 */
public class Font {
    public static final int CHAR_WIDTH = 6;

    /** The width of a text, its §-codes left out. */
    public int m_92895_(String text) {
        return ChatFormatting.m_126649_(text).length() * CHAR_WIDTH;
    }
}
