/*
 * Only shows the names of the resource manager's packs; Minecraft's screen lets packs be moved
 * between an available and a selected list.
 */
package net.minecraft.client.gui.screens.packs;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's resource-pack screen: lists the packs in use; Done goes back.
 */
public class PackSelectionScreen extends Screen {
    private final Screen lastScreen;

    public PackSelectionScreen(Screen lastScreen) {
        super(Component.m_237113_("Select Resource Packs"));
        this.lastScreen = lastScreen;
    }

    @Override
    protected void m_7856_() {
        m_142416_(Button.m_253074_(Component.m_237113_("Done"), b -> m_7379_())
                .m_252987_(f_96543_ / 2 + 4, f_96544_ - 48, 150, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 8, 0xFFFFFF);
        f_96541_.m_91098_().m_7536_().forEach(pack -> graphics.m_280488_(f_96547_, pack.m_5542_(), 40, 40, 0xFFFFFF));
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(lastScreen);
    }
}
