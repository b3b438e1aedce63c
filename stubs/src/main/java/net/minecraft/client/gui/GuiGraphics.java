package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's GuiGraphics: records each text drawn with its place; fills draw nothing.
 */
public class GuiGraphics {
    /** A text drawn at x, y (its left edge), width wide. */
    public record DrawnText(int x, int y, int width, String text) {}

    private final List<DrawnText> texts = new ArrayList<>();

    /** The texts drawn, top to bottom, then left to right. */
    public List<DrawnText> texts() {
        List<DrawnText> sorted = new ArrayList<>(texts);
        sorted.sort(Comparator.comparingInt(DrawnText::y).thenComparingInt(DrawnText::x));
        return sorted;
    }

    /** Draws a text from its left edge; returns where it ends. */
    public int m_280488_(Font font, String text, int x, int y, int color) {
        String plain = ChatFormatting.m_126649_(text);
        texts.add(new DrawnText(x, y, font.m_92895_(plain), plain));
        return x + font.m_92895_(plain);
    }

    public int m_280430_(Font font, Component text, int x, int y, int color) {
        return m_280488_(font, text.getString(), x, y, color);
    }

    /** Draws a text centred on x. */
    public void m_280137_(Font font, String text, int x, int y, int color) {
        m_280488_(font, text, x - font.m_92895_(text) / 2, y, color);
    }

    public void m_280653_(Font font, Component text, int x, int y, int color) {
        m_280137_(font, text.getString(), x, y, color);
    }

    /** Fills a rectangle: nothing to record. */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }
}
