/*
 * Draws only its message as bracketed text, which Main uses to find buttons; an active left click
 * inside the box calls onClick, without Minecraft's visibility check or click sound.
 */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's AbstractWidget: a box with a message that can be clicked.
 */
public abstract class AbstractWidget implements Renderable, GuiEventListener, NarratableEntry {
    protected static final Font FONT = new Font();
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    public boolean f_93623_ = true;
    private Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void m_93666_(Component message) {
        this.message = message;
    }

    public Component m_6035_() {
        return message;
    }

    public void m_264152_(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** Draws the message in brackets at the middle of the box, marked when inactive. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        String label = "[" + message.getString() + "]" + (f_93623_ ? "" : " (inactive)");
        graphics.m_280137_(FONT, label, x + width / 2, y + (height - 8) / 2, 0xFFFFFF);
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (f_93623_ && button == 0 && m_5953_(mouseX, mouseY)) {
            onClick(mouseX, mouseY);
            return true;
        }
        return false;
    }

    protected void onClick(double mouseX, double mouseY) {
    }
}
