/*
 * Buffers non-critical error messages and prints them into the local player's chat every 100
 * client ticks, each prefixed with [LantaZa]. This happens only while the non-critical error
 * option is on.
 */
package com.lantaza.client;

import com.lantaza.config.ModConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class ChatErrorLogger {
    private static final List<String> pendingErrors = new ArrayList<>();
    private static int tickCounter = 0;
    private static final int SEND_INTERVAL = 100;

    public static void logError(String error) {
        // When the option is off at call time, the message is discarded rather than queued.
        if (ModConfig.SHOW_NON_CRITICAL_ERRORS.get()) {
            synchronized (pendingErrors) {
                pendingErrors.add(error);
            }
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!ModConfig.SHOW_NON_CRITICAL_ERRORS.get()) return;

        // The counter advances only on END ticks with the option on, so a flush comes 100 such
        // ticks after the previous check.
        tickCounter++;
        if (tickCounter >= SEND_INTERVAL) {
            tickCounter = 0;
            synchronized (pendingErrors) {
                if (!pendingErrors.isEmpty()) {
                    Minecraft mc = Minecraft.m_91087_();
                    // If this player field is null, the queue is kept rather than cleared and is
                    // retried at the next interval.
                    if (mc.f_91074_ != null) {
                        for (String error : pendingErrors) {
                            mc.f_91074_.m_5661_(
                                Component.m_237113_(
                                    "[LantaZa] " + error
                                ), false
                            );
                        }
                        pendingErrors.clear();
                    }
                }
            }
        }
    }
}
