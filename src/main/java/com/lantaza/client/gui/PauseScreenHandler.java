/*
 * Adds an experimental hot-reload button to the PauseScreen, using a listener registered on the
 * client-side FORGE event bus. It runs after the screen's widgets are built, only when both
 * ModConfig.ENABLE_HOT_MOD_TOGGLE and ModConfig.ENABLE_HOT_RELOAD_UI are true. A click opens
 * HotModToggleScreen, passing in the pause screen.
 */
package com.lantaza.client.gui;

import com.lantaza.config.ModConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Manipula eventos da tela de pausa para adicionar o botão de hot-reload
 */
@Mod.EventBusSubscriber(modid = "lantaza", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class PauseScreenHandler {
    
    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        // Não adiciona o botão se o hot-reload estiver desabilitado
        if (!ModConfig.ENABLE_HOT_MOD_TOGGLE.get() || !ModConfig.ENABLE_HOT_RELOAD_UI.get()) {
            return;
        }
        
        if (event.getScreen() instanceof PauseScreen) {
            PauseScreen pauseScreen = (PauseScreen) event.getScreen();
            
            int buttonWidth = 200;
            int buttonHeight = 20;
            // Centered horizontally: with f_96543_ = 854, x = 427 - 100 = 327. With f_96544_ =
            // 480, y = 120 + 144 - 16 = 248.
            int buttonX = pauseScreen.f_96543_ / 2 - buttonWidth / 2;
            
            int buttonY = pauseScreen.f_96544_ / 4 + 144 - 16;
            
            Button hotReloadButton = Button.m_253074_(
                Component.m_237113_("⚠ Hot-Reload Mods (Experimental)"),
                button -> {
                    Minecraft mc = Minecraft.m_91087_();
                    if (mc != null) {
                        // The pause screen is passed on to the new screen.
                        mc.m_91152_(new HotModToggleScreen(pauseScreen));
                    }
                }
            )
                .m_252987_(buttonX, buttonY, buttonWidth, buttonHeight)
                .m_253136_();
            
            event.addListener(hotReloadButton);
        }
    }
}
