/*
 * Tracks, through Forge event callbacks, whether the client is inside a tick or inside the
 * level-render stages, and offers a wrapper that runs code and routes any Throwable to
 * CrashHandler. Flags are raised by handlers with highest priority and lowered by handlers with
 * lowest priority, so they bracket the other subscribers of the same event. isInTick and
 * isInRender expose the flags to other code.
 */
package com.lantaza.crash;

import com.lantaza.LantaZa;

import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lantaza", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class GameLoopWrapper {

    private static boolean inTick = false;
    private static boolean inRender = false;

    /**
     * Both tick handlers receive every ClientTickEvent, and each reacts only to its own phase.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onClientTickStart(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.START) {
            inTick = true;
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onClientTickEnd(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            inTick = false;
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderStart(RenderLevelStageEvent event) {
        // The render flag spans the stages from AFTER_SKY until AFTER_WEATHER, and every other
        // stage leaves it unchanged.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            inRender = true;
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderEnd(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_WEATHER) {
            inRender = false;
        }
    }

    public static boolean isInTick() {
        return inTick;
    }

    public static boolean isInRender() {
        return inRender;
    }

    public static void safeExecute(Runnable runnable, String context) {
        try {
            runnable.run();
        } catch (Throwable t) {
            LantaZa.LOGGER.error("Caught exception in " + context, t);
            CrashHandler.handleCrash(t, Thread.currentThread());
        }
    }
}
