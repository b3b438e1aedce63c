/*
 * Only two buttons, 96 apart, and showPauseMenu is ignored; Minecraft's menu has more buttons and
 * shows none of them when the flag is false.
 */
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's PauseScreen: back to the game, or save and quit to the title screen.
 */
public class PauseScreen extends Screen {

    public PauseScreen(boolean showPauseMenu) {
        super(Component.m_237113_("Game Menu"));
    }

    @Override
    protected void m_7856_() {
        int y = f_96544_ / 4 + 8;
        m_142416_(Button.m_253074_(Component.m_237113_("Back to Game"), b -> f_96541_.m_91152_(null))
                .m_252987_(f_96543_ / 2 - 102, y, 204, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Save and Quit to Title"), b -> {
            if (f_96541_.f_91073_ != null) {
                f_96541_.f_91073_.m_7462_();
            }
            f_96541_.m_91152_(new TitleScreen());
        }).m_252987_(f_96543_ / 2 - 102, y + 96, 204, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 40, 0xFFFFFF);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
