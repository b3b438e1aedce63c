/*
 * For each loaded mod that declares dependencies, draws a header and one line per dependency with
 * its id, version range, an optional tag and a missing marker. ModList is read again on every
 * m_88315_ call, so nothing is cached; a centered button returns to the parent.
 */
package com.lantaza.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;

/**
 * Screen listing the dependencies that the loaded mods declare, marking the missing ones
 */
public class ModDependenciesScreen extends Screen {
    /**
     * Screen passed to m_91152_ when the button is pressed.
     */
    private final Screen parent;

    public ModDependenciesScreen(Screen parent) {
        super(Component.m_237115_("lantaza.dependencies.title"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Centered and 200 wide: at width 960 the button spans x 380 to 580, 35 pixels above the
        // bottom.
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.back"), (button) -> {
            this.f_96541_.m_91152_(this.parent);
        }).m_252987_(this.f_96543_ / 2 - 100, this.f_96544_ - 35, 200, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 20, 0xFFFFFF);

        int y = 40;
        boolean any = false;
        for (IModInfo mod : ModList.get().getMods()) {
            // Mods whose header would start past height minus 60 (y 480 at height 540) are
            // skipped; a mod already started still draws all its lines.
            if (mod.getDependencies().isEmpty() || y > this.f_96544_ - 60) {
                continue;
            }
            any = true;
            graphics.m_280488_(this.f_96547_, "§6" + mod.getDisplayName() + " §7(" + mod.getModId() + ")", 20, y, 0xFFFFFF);
            y += 12;

            for (IModInfo.ModVersion dependency : mod.getDependencies()) {
                String line = "- " + dependency.getModId() + " " + dependency.getVersionRange()
                    + (dependency.isMandatory() ? "" : " §7(optional)");
                // Optional dependencies are checked too, so a missing optional one is also marked.
                if (!ModList.get().isLoaded(dependency.getModId())) {
                    line += " §c" + Component.m_237115_("lantaza.dependencies.missing").getString();
                }
                graphics.m_280488_(this.f_96547_, line, 30, y, 0xFFFFFF);
                y += 10;
            }
            y += 5;
        }

        if (!any) {
            graphics.m_280488_(this.f_96547_, "§7" + Component.m_237115_("lantaza.dependencies.none").getString(), 20, y, 0xFFFFFF);
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
