/*
 * Typing appends at the end with no length limit; Minecraft inserts at the cursor and stops at the
 * maximum length, 32 by default.
 */
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's EditBox: a text box; typing calls its responder.
 */
public class EditBox extends AbstractWidget {
    private String value = "";
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    public String m_94155_() {
        return value;
    }

    /** Types text at the end of the value. */
    public void m_94164_(String text) {
        value = value + text;
        if (responder != null) {
            responder.accept(value);
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        String shown = value.isEmpty() && hint != null ? hint.getString() : value;
        graphics.m_280488_(FONT, "<" + shown + ">", x + 4, y + (height - 8) / 2, 0xE0E0E0);
    }
}
