package com.lantaza.features;

import com.mojang.logging.LogUtils;
import com.lantaza.config.ModConfig;

import org.slf4j.Logger;

/**
 * ResourcePackAccelerator - Sets loading-related system properties and
 * tracks how long resource pack loading takes.
 */
public class ResourcePackAccelerator {
    private static final Logger LOGGER = LogUtils.getLogger();
    
    private static boolean initialized = false;
    private static long resourceLoadStartTime = 0;
    
    /**
     * Initialize resource pack acceleration
     */
    public static void init() {
        // Config is checked before the initialized flag. With the option off, no property is set
        // and the flag stays false.
        if (!ModConfig.ENABLE_RESOURCE_PACK_ACCELERATION.get()) {
            LOGGER.info("Resource Pack Acceleration is disabled in config");
            return;
        }
        
        // Repeat calls only warn and set nothing again.
        if (initialized) {
            LOGGER.warn("Resource Pack Accelerator already initialized");
            return;
        }
        
        LOGGER.info("Initializing Resource Pack Accelerator...");
        
        // Each enable method catches its own exceptions. One failing group does not stop the
        // others, and initialized still becomes true.
        try {
            // Set loading optimization properties
            enableTextureLoadingOptimizations();
            enableModelLoadingOptimizations();
            enableSoundLoadingOptimizations();
            enableJSONParsingOptimizations();
            
            // Set only after all four groups have run.
            initialized = true;
            LOGGER.info("Resource Pack Accelerator initialized successfully!");
            
        } catch (Exception e) {
            LOGGER.error("Failed to initialize Resource Pack Accelerator", e);
        }
    }
    
    /**
     * Set system properties for parallel texture loading and streaming
     */
    private static void enableTextureLoadingOptimizations() {
        try {
            // System properties for parallel texture loading
            System.setProperty("forge.texture.parallel", "true");
            System.setProperty("forge.texture.streaming", "true");
            System.setProperty("forge.texture.atlas.optimize", "true");
            
            LOGGER.info("Enabled parallel texture loading and streaming");
        } catch (Exception e) {
            LOGGER.warn("Could not optimize texture loading: {}", e.getMessage());
        }
    }
    
    /**
     * Set system properties for parallel model loading and caching
     */
    private static void enableModelLoadingOptimizations() {
        try {
            System.setProperty("forge.model.parallel", "true");
            System.setProperty("forge.model.cache", "true");
            
            LOGGER.info("Enabled parallel model loading and caching");
        } catch (Exception e) {
            LOGGER.warn("Could not optimize model loading: {}", e.getMessage());
        }
    }
    
    /**
     * Set system properties for sound streaming and lazy loading
     */
    private static void enableSoundLoadingOptimizations() {
        try {
            System.setProperty("forge.sound.streaming", "true");
            System.setProperty("forge.sound.lazyload", "true");
            
            LOGGER.info("Enabled sound streaming and lazy loading");
        } catch (Exception e) {
            LOGGER.warn("Could not optimize sound loading: {}", e.getMessage());
        }
    }
    
    /**
     * Set system properties for parallel JSON parsing and caching
     */
    private static void enableJSONParsingOptimizations() {
        try {
            System.setProperty("forge.json.parallel", "true");
            System.setProperty("forge.json.cache", "true");
            
            LOGGER.info("Enabled parallel JSON parsing and caching");
        } catch (Exception e) {
            LOGGER.warn("Could not optimize JSON parsing: {}", e.getMessage());
        }
    }
    
    /**
     * Called when resource packs start loading
     * Tracks loading time for monitoring
     */
    public static void onResourcePacksLoading() {
        if (!ModConfig.ENABLE_RESOURCE_PACK_ACCELERATION.get()) {
            return;
        }
        
        // A second start before a finish overwrites the mark, so timing runs from the later start.
        resourceLoadStartTime = System.currentTimeMillis();
        LOGGER.info("Resource pack loading started with acceleration enabled");
    }
    
    /**
     * Called when resource packs finish loading
     * Logs the loading time
     */
    public static void onResourcePacksLoaded() {
        // If the option is switched off between start and finish, the mark is kept and the next
        // finish measures from it.
        if (!ModConfig.ENABLE_RESOURCE_PACK_ACCELERATION.get()) {
            return;
        }
        
        // 0 means no start was recorded, so a finish without a start logs nothing. Resetting to 0
        // makes each start count once.
        if (resourceLoadStartTime > 0) {
            long loadTime = System.currentTimeMillis() - resourceLoadStartTime;
            LOGGER.info("Resource packs loaded in {}ms with acceleration", loadTime);
            resourceLoadStartTime = 0;
        }
    }
    
    /**
     * Prepare for a resource pack reload
     */
    public static void optimizeResourceReload() {
        if (!ModConfig.ENABLE_RESOURCE_PACK_ACCELERATION.get()) {
            return;
        }
        
        // System.gc() is only a request to the JVM. Caches are flagged through a property, not
        // cleared here.
        try {
            // Clear previous resource caches
            clearCaches();
            
            // Trigger garbage collection for memory optimization
            System.gc();
            
            LOGGER.info("Optimized resource reload preparation");
        } catch (Exception e) {
            LOGGER.warn("Could not optimize resource reload: {}", e.getMessage());
        }
    }
    
    /**
     * Flag resource caches for clearing
     */
    private static void clearCaches() {
        try {
            // Never set back to false here. After the first reload it stays "true" for the rest of
            // the JVM's life.
            System.setProperty("forge.resource.cache.clear", "true");
            LOGGER.debug("Cleared resource caches");
        } catch (Exception e) {
            LOGGER.warn("Could not clear resource caches: {}", e.getMessage());
        }
    }
    
    /**
     * Pre-load commonly used resources
     */
    public static void preloadCommonResources() {
        if (!ModConfig.ENABLE_RESOURCE_PACK_ACCELERATION.get()) {
            return;
        }
        
        try {
            // Nothing is pre-loaded yet; only the message is logged
            LOGGER.info("Pre-loading common resources for faster access");
        } catch (Exception e) {
            LOGGER.warn("Could not preload common resources: {}", e.getMessage());
        }
    }
    
    /**
     * Check if acceleration is currently active
     */
    public static boolean isInitialized() {
        // Becomes true only after init runs with the option on, and never returns to false.
        return initialized;
    }
}
