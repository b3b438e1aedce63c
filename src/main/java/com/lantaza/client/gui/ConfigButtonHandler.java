/*
 * Adds a 20-by-20 button labelled NMC to pack selection screens once they finish initialising;
 * pressing it calls ClientEventHandler.openConfigScreen.
 */
package com.lantaza.client.gui;

import com.lantaza.client.ClientEventHandler;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.packs.PackSelectionScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class ConfigButtonHandler {
    
    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        Screen screen = event.getScreen();
        
        // Only PackSelectionScreen instances, subclasses included, get the button; every other
        // screen is left untouched.
        if (screen instanceof PackSelectionScreen) {
            // x sits 25 below f_96543_, so an f_96543_ of 400 gives 375.
            int x = screen.f_96543_ - 25;
            int y = 5;
            
            Button button = Button.m_253074_(
                Component.m_237113_("NMC"),
                btn -> ClientEventHandler.openConfigScreen()
            )
            .m_252987_(x, y, 20, 20)
            .m_253136_();
            
            // A new button is created and added each time this post-init event fires for a
            // matching screen.
            event.addListener(button);
        }
    }
}
