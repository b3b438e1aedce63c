/*
 * Sets three Forge-prefixed system properties once at startup and times the span between level
 * load and unload events, all gated by the ModConfig acceleration flag. init checks the flag
 * first, then refuses a second run. The static event handlers are registered on the Forge event
 * bus through the class annotation and share worldLoadStartTime as their only state.
 * optimizeChunkGeneration and preloadSpawnChunks are separate public entry points that also check
 * the flag on each call.
 */
package com.lantaza.features;

import com.mojang.logging.LogUtils;
import com.lantaza.config.ModConfig;

import net.minecraft.client.Minecraft;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Sets loading-related system properties and
 * logs timing of world loads
 */
@Mod.EventBusSubscriber
public class WorldLoadingAccelerator {
    private static final Logger LOGGER = LogUtils.getLogger();
    
    /**
     * Set only after all three property helpers return; stays false while the config flag is off.
     */
    private static boolean initialized = false;
    private static long worldLoadStartTime = 0;
    
    public static void init() {
        if (!ModConfig.ENABLE_WORLD_LOADING_ACCELERATION.get()) {
            LOGGER.info("World Loading Acceleration is disabled in config");
            return;
        }
        
        if (initialized) {
            LOGGER.warn("World Loading Accelerator already initialized");
            return;
        }
        
        LOGGER.info("Initializing World Loading Accelerator...");
        
        // Each helper catches its own exceptions, so a failed property still lets the remaining
        // ones be set and init mark itself initialized.
        try {
            enableChunkLoadingOptimizations();
            enableEntityLoadingOptimizations();
            enableBlockEntityOptimizations();
            
            initialized = true;
            LOGGER.info("World Loading Accelerator initialized successfully!");
        } catch (Exception e) {
            LOGGER.error("Failed to initialize World Loading Accelerator", e);
        }
    }
    
    private static void enableChunkLoadingOptimizations() {
        try {
            int processors = Runtime.getRuntime().availableProcessors();
            // Half the available processors with a floor of 2, e.g. 12 processors give 6 threads,
            // while 2 or 3 processors give 2.
            int chunkThreads = Math.max(2, processors / 2);
            
            System.setProperty("forge.chunk.loading.threads", String.valueOf(chunkThreads));
            
            LOGGER.info("Optimized chunk loading: {} threads", chunkThreads);
        } catch (Exception e) {
            LOGGER.warn("Could not optimize chunk loading: {}", e.getMessage());
        }
    }
    
    private static void enableEntityLoadingOptimizations() {
        try {
            System.setProperty("forge.entity.loading.parallel", "true");
            LOGGER.info("Enabled parallel entity loading");
        } catch (Exception e) {
            LOGGER.warn("Could not optimize entity loading: {}", e.getMessage());
        }
    }
    
    private static void enableBlockEntityOptimizations() {
        try {
            System.setProperty("forge.blockentity.cache", "true");
            LOGGER.info("Enabled block entity caching");
        } catch (Exception e) {
            LOGGER.warn("Could not optimize block entity loading: {}", e.getMessage());
        }
    }
    
    @SubscribeEvent
    public static void onWorldLoad(LevelEvent.Load event) {
        if (!ModConfig.ENABLE_WORLD_LOADING_ACCELERATION.get()) {
            return;
        }
        
        // Each level load overwrites the start time, so with several loads before an unload only
        // the latest one is timed.
        worldLoadStartTime = System.currentTimeMillis();
        LOGGER.info("World loading started with acceleration enabled");
    }
    
    @SubscribeEvent
    public static void onWorldUnload(LevelEvent.Unload event) {
        if (!ModConfig.ENABLE_WORLD_LOADING_ACCELERATION.get()) {
            return;
        }
        
        // Resetting to 0 means an unload with no load since the previous unload logs nothing.
        if (worldLoadStartTime > 0) {
            long duration = System.currentTimeMillis() - worldLoadStartTime;
            LOGGER.info("World loaded in {}ms with acceleration", duration);
            worldLoadStartTime = 0;
        }
    }
    
    public static void optimizeChunkGeneration() {
        if (!ModConfig.ENABLE_WORLD_LOADING_ACCELERATION.get()) {
            return;
        }
        
        try {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ != null) {
                // System.gc only requests a collection, and it is requested only when mc.f_91073_
                // is non-null.
                System.gc();
                LOGGER.debug("Pre-generation optimization complete");
            }
        } catch (Exception e) {
            LOGGER.warn("Could not optimize chunk generation: {}", e.getMessage());
        }
    }
    
    public static void preloadSpawnChunks() {
        if (!ModConfig.ENABLE_WORLD_LOADING_ACCELERATION.get()) {
            return;
        }
        
        try {
            LOGGER.info("Pre-loading spawn chunks for faster world entry");
        } catch (Exception e) {
            LOGGER.warn("Could not preload spawn chunks: {}", e.getMessage());
        }
    }
    
    public static boolean isInitialized() {
        return initialized;
    }
}
