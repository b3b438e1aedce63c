/*
 * Adds a config button to the TitleScreen through a static ScreenEvent.Init.Post listener, which
 * runs once the screen's own widgets exist; a click calls ClientEventHandler.openConfigScreen.
 */
package com.lantaza.client.gui;

import com.lantaza.client.ClientEventHandler;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Handles mod button addition to the main menu
 */
public class OptionsScreenHandler {

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        // Every other screen passes through without changes.
        if (event.getScreen() instanceof TitleScreen) {
            TitleScreen screen = (TitleScreen) event.getScreen();
            
            // Add LantaZa config button
            int buttonX = screen.f_96543_ - 155;
            int buttonY = 5;
            
            Button configButton = Button.m_253074_(
                Component.m_237115_("lantaza.button.config"),
                button -> {
                    ClientEventHandler.openConfigScreen();
                }
            )
                .m_252987_(buttonX, buttonY, 150, 20)
                .m_253136_();
                
            event.addListener(configButton);
        }
    }
}
