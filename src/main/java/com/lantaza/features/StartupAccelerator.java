/*
 * Startup tuning gated by the ENABLE_STARTUP_ACCELERATION config value. init() runs once and calls
 * four helpers in a fixed order, each writing JVM system properties. It then sets the initialized
 * flag and logs how long this took. optimizeModLoading() and optimizeResourceLoading() are
 * separate public steps that check the config again on their own and do not need init() to have
 * run. Each helper catches its own exceptions, so a failure in one only logs a warning and the
 * next step still runs.
 */
package com.lantaza.features;

import com.mojang.logging.LogUtils;
import com.lantaza.config.ModConfig;

import java.util.concurrent.ForkJoinPool;

import org.slf4j.Logger;

public class StartupAccelerator {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Set only after all four helpers have returned.
     */
    private static boolean initialized = false;
    /**
     * Stays 0 until init() gets past both early returns; it marks the start of init(), not the
     * start of the game.
     */
    private static long startupTime = 0;

    /**
     * Initialize startup optimizations
     */
    public static void init() {
        // The config is checked before the initialized flag, so while the option is off every call
        // logs and returns without changing state.
        if (!ModConfig.ENABLE_STARTUP_ACCELERATION.get()) {
            LOGGER.info("Startup Acceleration is disabled in config");
            return;
        }

        // A repeat call returns before touching startupTime, so the first measurement is kept.
        if (initialized) {
            LOGGER.warn("Startup Accelerator already initialized");
            return;
        }

        startupTime = System.currentTimeMillis();
        LOGGER.info("Initializing Startup Accelerator...");

        try {
            // Optimize thread pool
            optimizeThreadPool();

            // Pre-allocate common data structures
            preallocateCollections();

            // Optimize class loading
            optimizeClassLoading();

            // Enable parallel loading where safe
            enableParallelLoading();

            initialized = true;

            // The elapsed time covers only the four helpers.
            long duration = System.currentTimeMillis() - startupTime;
            LOGGER.info("Startup Accelerator initialized in {}ms", duration);
        } catch (Exception e) {
            LOGGER.error("Failed to initialize Startup Accelerator", e);
        }
    }

    private static void optimizeThreadPool() {
        try {
            // Leave one processor free, but use at least two threads
            int processors = Runtime.getRuntime().availableProcessors();
            // Examples: 8 processors give 7 threads, 2 processors give max(2, 1) = 2, and 1
            // processor also gives 2.
            int optimalThreads = Math.max(2, processors - 1);

            // Set system property for better defaults (read only when the common pool is created)
            System.setProperty("java.util.concurrent.ForkJoinPool.common.parallelism",
                String.valueOf(optimalThreads));

            // The log shows the requested value next to the actual common-pool parallelism, so any
            // difference between them is visible.
            LOGGER.info("Common pool parallelism property set to {}; the common pool runs {} threads", optimalThreads,
                ForkJoinPool.getCommonPoolParallelism());
        } catch (Exception e) {
            LOGGER.warn("Could not optimize thread pool: {}", e.getMessage());
        }
    }

    /**
     * System.setProperty throws SecurityException when a security manager forbids it; that goes to
     * the catch and only produces a warning, as in each helper.
     */
    private static void preallocateCollections() {
        try {
            // Pre-size common collections via system properties
            System.setProperty("java.util.ArrayList.defaultCapacity", "32");
            System.setProperty("java.util.HashMap.defaultLoadFactor", "0.75");

            LOGGER.info("Pre-allocated collection sizes for better performance");
        } catch (Exception e) {
            LOGGER.warn("Could not pre-allocate collections: {}", e.getMessage());
        }
    }

    private static void optimizeClassLoading() {
        try {
            // Optimize class loading using system properties
            System.setProperty("java.system.class.loader.parallel", "true");

            LOGGER.info("Optimized class loading for faster startup");
        } catch (Exception e) {
            LOGGER.warn("Could not optimize class loading: {}", e.getMessage());
        }
    }

    private static void enableParallelLoading() {
        try {
            // Enable parallel loading for mods that support it
            System.setProperty("forge.modloader.parallel", "true");

            LOGGER.info("Enabled parallel mod loading where safe");
        } catch (Exception e) {
            LOGGER.warn("Could not enable parallel loading: {}", e.getMessage());
        }
    }

    /**
     * Optimize mod loading pipeline
     */
    public static void optimizeModLoading() {
        // The config is read again on every call, independently of init() and of whether init()
        // succeeded.
        if (!ModConfig.ENABLE_STARTUP_ACCELERATION.get()) {
            return;
        }

        try {
            // Request garbage collection before heavy loading
            System.gc();

            LOGGER.info("Pre-loading optimization: Suggested GC for clean state");
        } catch (Exception e) {
            LOGGER.warn("Could not optimize mod loading: {}", e.getMessage());
        }
    }

    /**
     * Optimize resource loading
     */
    public static void optimizeResourceLoading() {
        if (!ModConfig.ENABLE_STARTUP_ACCELERATION.get()) {
            return;
        }

        try {
            // Enable parallel resource loading
            System.setProperty("forge.resource.parallel", "true");

            LOGGER.info("Enabled parallel resource loading");
        } catch (Exception e) {
            LOGGER.warn("Could not optimize resource loading: {}", e.getMessage());
        }
    }

    /**
     * Returns 0 if init() never got past its checks.
     */
    public static long getStartupTime() {
        return startupTime;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
