/*
 * Only two of the title buttons; Singleplayer joins a world at once, where Minecraft opens the
 * world list.
 */
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's TitleScreen: Singleplayer starts a world, Quit Game quits.
 */
public class TitleScreen extends Screen {

    public TitleScreen() {
        super(Component.m_237113_("Minecraft"));
    }

    @Override
    protected void m_7856_() {
        int y = f_96544_ / 4 + 48;
        m_142416_(Button.m_253074_(Component.m_237113_("Singleplayer"), b -> f_96541_.joinWorld())
                .m_252987_(f_96543_ / 2 - 100, y, 200, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Quit Game"), b -> f_96541_.m_91395_())
                .m_252987_(f_96543_ / 2 + 2, y + 84, 98, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280137_(f_96547_, "MINECRAFT", f_96543_ / 2, 30, 0xFFFFFF);
        graphics.m_280488_(f_96547_, "Minecraft 1.20.1", 2, f_96544_ - 10, 0xFFFFFF);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6913_() {
        return false;
    }
}
