/*
 * Client-side Forge listener that drives feature ticking, reopens the crash report screen after a
 * recorded crash, and passes chat lines that look like errors to CrashHandler. It also offers a
 * static entry point for opening the config screen.
 */
package com.lantaza.client;

import com.lantaza.client.gui.CrashReportScreen;
import com.lantaza.client.gui.ModConfigScreen;
import com.lantaza.config.ModConfig;
import com.lantaza.crash.CrashHandler;
import com.lantaza.features.FeatureManager;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class ClientEventHandler {
    private int tickCounter = 0;
    private static final int CHECK_INTERVAL = 20;

    @SubscribeEvent(priority = EventPriority.LOW)
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        
        tickCounter++;
        // FeatureManager ticks on every END tick; only the crash check below is limited to once
        // per 20 ticks.
        FeatureManager.onTick();
        
        if (tickCounter >= CHECK_INTERVAL) {
            tickCounter = 0;
            
            if (CrashHandler.getLastCrash() != null) {
                Minecraft mc = Minecraft.m_91087_();
                // The screen is not reopened while a CrashReportScreen is already shown, and the
                // switch is queued with execute rather than done inline.
                if (mc.f_91080_ == null || !(mc.f_91080_ instanceof CrashReportScreen)) {
                    mc.execute(() -> {
                        mc.m_91152_(new CrashReportScreen(CrashHandler.getLastCrash()));
                    });
                }
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onChatReceived(ClientChatReceivedEvent event) {
        if (ModConfig.SHOW_NON_CRITICAL_ERRORS.get()) {
            String message = event.getMessage().getString();
            // Only these four spellings match, so "Errors found" matches but "ERROR" does not.
            if (message.contains("error") || message.contains("exception") || 
                message.contains("Error") || message.contains("Exception")) {
                CrashHandler.addError(message);
            }
        }
    }

    public static void openConfigScreen() {
        // The screen shown at call time is passed to the config screen's constructor.
        Minecraft.m_91087_().m_91152_(new ModConfigScreen(Minecraft.m_91087_().f_91080_));
    }
}
