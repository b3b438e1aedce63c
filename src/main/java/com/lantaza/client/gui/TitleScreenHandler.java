package com.lantaza.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Handles adding mod buttons to the main menu
 */
@Mod.EventBusSubscriber(modid = "lantaza", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class TitleScreenHandler {

    /**
     * This fires for every screen, but only TitleScreen instances get the extra button.
     */
    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        // Check if this is the main menu
        if (event.getScreen() instanceof TitleScreen) {
            TitleScreen titleScreen = (TitleScreen) event.getScreen();

            // Forge mods button position
            int forgeModsButtonY = titleScreen.f_96544_ / 4 + 48 + 24; // Approximate position
            int forgeModsButtonX = titleScreen.f_96543_ / 2 - 100;
            // The right edge of the new button is ourButtonX + 75, which is forgeModsButtonX - 2,
            // so the buttons are separated by the 2-pixel gap.
            int buttonWidth = 75;
            int buttonHeight = 20;
            int spacing = 2; // Small gap

            // Position our button to the LEFT of the mods button
            int ourButtonX = forgeModsButtonX - buttonWidth - spacing;

            Button modsManagerButton = Button.m_253074_(
                Component.m_237115_("lantaza.mods.button"),
                (button) -> {
                    Minecraft mc = Minecraft.m_91087_();
                    if (mc != null) {
                        mc.m_91152_(new ModListScreen(titleScreen));
                    }
                }
            ).m_252987_(ourButtonX, forgeModsButtonY, buttonWidth, buttonHeight).m_253136_();

            // Add to screen
            event.addListener(modsManagerButton);
        }
    }
}
