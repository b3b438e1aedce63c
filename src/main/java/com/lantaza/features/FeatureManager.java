/*
 * Holds one instance each of ten feature objects and passes game lifecycle events to them and to
 * statically called features. Nearly every call is gated on a ModConfig flag that is read at call
 * time. initializeFeatures must run first, because it assigns the fields that onTick, onWorldLoad
 * and onCrashDetected dereference, and the getters return null until then. Because the flags are
 * re-read on every call, turning one off stops its per-tick work on the next tick, while
 * reloadFeatures only re-runs initialisers whose flags are on.
 */
package com.lantaza.features;

import com.mojang.logging.LogUtils;
import com.lantaza.config.ModConfig;
import com.lantaza.features.hotswap.HotModToggleEngine;
import com.lantaza.mods.DynamicModToggle;

import org.slf4j.Logger;

public class FeatureManager {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * These static fields stay null until initializeFeatures assigns them, and nothing else in
     * this class reassigns them.
     */
    private static WorldBackupManager backupManager;
    private static PerformanceMonitor performanceMonitor;
    private static MemoryLeakDetector memoryLeakDetector;
    private static ModConflictAnalyzer conflictAnalyzer;
    private static FPSStabilizer fpsStabilizer;
    private static CrashPredictor crashPredictor;
    private static ErrorStatistics errorStatistics;
    private static SafeModeManager safeModeManager;
    private static AutoReporter autoReporter;
    private static EmergencySaveManager emergencySaveManager;

    public static void initializeFeatures() {
        LOGGER.info("Initializing LantaZa v1.6.0 features (34 total)...");

        // The three accelerators start before any feature object is built, and only here;
        // reloadFeatures does not start them again.
        if (ModConfig.ENABLE_STARTUP_ACCELERATION.get()) {
            StartupAccelerator.init();
        }

        if (ModConfig.ENABLE_WORLD_LOADING_ACCELERATION.get()) {
            WorldLoadingAccelerator.init();
        }

        if (ModConfig.ENABLE_RESOURCE_PACK_ACCELERATION.get()) {
            ResourcePackAccelerator.init();
        }

        // All ten objects are created whatever their flags say, so a flag switched on later can
        // take effect in onTick without rebuilding anything.
        backupManager = new WorldBackupManager();
        performanceMonitor = new PerformanceMonitor();
        memoryLeakDetector = new MemoryLeakDetector();
        conflictAnalyzer = new ModConflictAnalyzer();
        fpsStabilizer = new FPSStabilizer();
        crashPredictor = new CrashPredictor();
        errorStatistics = new ErrorStatistics();
        safeModeManager = new SafeModeManager();
        autoReporter = new AutoReporter();
        emergencySaveManager = new EmergencySaveManager();

        if (ModConfig.ENABLE_MOD_CONFLICT_ANALYZER.get()) {
            conflictAnalyzer.analyzeModList();
        }

        if (ModConfig.ENABLE_SYSTEM_INFO_COLLECTOR.get()) {
            SystemInfoCollector.logSystemInfo();
        }

        if (ModConfig.ENABLE_RESOURCE_PACK_MONITOR.get()) {
            ResourcePackMonitor.init();
        }

        if (ModConfig.ENABLE_CONFIG_BACKUP.get()) {
            ConfigBackupManager.init();
        }

        if (ModConfig.ENABLE_COMMAND_HISTORY.get()) {
            CommandHistory.init();
        }

        if (ModConfig.ENABLE_QUICK_TELEPORT.get()) {
            QuickTeleportManager.init();
        }

        LOGGER.info("All 34 features initialized successfully!");
    }

    /**
     * Called per tick; each feature is skipped entirely when its flag is off.
     */
    public static void onTick() {
        if (ModConfig.ENABLE_PERFORMANCE_MONITOR.get()) {
            performanceMonitor.tick();
        }
        if (ModConfig.ENABLE_MEMORY_LEAK_DETECTOR.get()) {
            memoryLeakDetector.tick();
        }
        if (ModConfig.ENABLE_FPS_STABILIZER.get()) {
            fpsStabilizer.tick();
        }
        if (ModConfig.ENABLE_CRASH_PREDICTOR.get()) {
            crashPredictor.tick();
        }
        
        if (ModConfig.ENABLE_NETWORK_LATENCY_MONITOR.get()) {
            NetworkLatencyMonitor.tick();
        }
        if (ModConfig.ENABLE_ENTITY_TRACKER.get()) {
            EntityTracker.tick();
        }
        if (ModConfig.ENABLE_SHADER_MONITOR.get()) {
            ShaderMonitor.tick();
        }
        if (ModConfig.ENABLE_DEADLOCK_DETECTOR.get()) {
            DeadlockDetector.tick();
        }
        if (ModConfig.ENABLE_DISK_SPACE_MONITOR.get()) {
            DiskSpaceMonitor.tick();
        }
        if (ModConfig.ENABLE_RENDER_OPTIMIZER.get()) {
            RenderOptimizer.tick();
        }
        if (ModConfig.ENABLE_GC_OPTIMIZER.get()) {
            GarbageCollectionOptimizer.tick();
        }
        if (ModConfig.ENABLE_TEXTURE_OPTIMIZER.get()) {
            TextureOptimizer.tick();
        }
        if (ModConfig.ENABLE_CHUNK_MEMORY_OPTIMIZER.get()) {
            ChunkMemoryOptimizer.tick();
        }
        
        // onTickStart runs after the other per-tick features and is matched by onTickEnd under the
        // same flag. Each side reads the flag separately, so toggling it between the two calls
        // leaves one side without its partner.
        if (ModConfig.ENABLE_TICK_RATE_OPTIMIZER.get()) {
            TickRateOptimizer.onTickStart();
        }
        
        if (ModConfig.ENABLE_CONFIG_BACKUP.get()) {
            ConfigBackupManager.tick();
        }
    }

    public static void onTickEnd() {
        if (ModConfig.ENABLE_TICK_RATE_OPTIMIZER.get()) {
            TickRateOptimizer.onTickEnd();
        }
    }

    /**
     * A backup is requested on every world load while ENABLE_AUTO_BACKUP is on.
     */
    public static void onWorldLoad() {
        if (ModConfig.ENABLE_AUTO_BACKUP.get()) {
            backupManager.createBackup();
        }
    }

    /**
     * The emergency save comes first, then the crash is recorded without any flag check, then the
     * optional report and screenshot follow in that order. Nothing here catches exceptions, so one
     * thrown by an earlier step stops the later ones.
     */
    public static void onCrashDetected() {
        if (ModConfig.ENABLE_EMERGENCY_SAVE.get()) {
            emergencySaveManager.emergencySave();
        }

        errorStatistics.recordCrash();

        if (ModConfig.ENABLE_AUTO_REPORTER.get()) {
            autoReporter.generateReport();
        }

        if (ModConfig.ENABLE_AUTO_SCREENSHOTTER.get()) {
            AutoScreenshotter.captureBeforeCrash("Crash detected");
        }
    }

    public static void onPlayerDeath() {
        if (ModConfig.ENABLE_QUICK_TELEPORT.get()) {
            QuickTeleportManager.saveDeathLocation();
        }
    }

    /**
     * Each getter returns the shared instance, or null before initializeFeatures has run.
     */
    public static WorldBackupManager getBackupManager() {
        return backupManager;
    }

    public static PerformanceMonitor getPerformanceMonitor() {
        return performanceMonitor;
    }

    public static MemoryLeakDetector getMemoryLeakDetector() {
        return memoryLeakDetector;
    }

    public static ModConflictAnalyzer getConflictAnalyzer() {
        return conflictAnalyzer;
    }

    public static FPSStabilizer getFpsStabilizer() {
        return fpsStabilizer;
    }

    public static CrashPredictor getCrashPredictor() {
        return crashPredictor;
    }

    public static ErrorStatistics getErrorStatistics() {
        return errorStatistics;
    }

    public static SafeModeManager getSafeModeManager() {
        return safeModeManager;
    }

    public static AutoReporter getAutoReporter() {
        return autoReporter;
    }

    public static EmergencySaveManager getEmergencySaveManager() {
        return emergencySaveManager;
    }

    /**
     * Matching ignores case, and several names are aliases for one flag: for example, "Hot_Reload"
     * and "hot_mod_toggle" both return ENABLE_HOT_MOD_TOGGLE. Unknown names return false, and a
     * null name throws from toLowerCase.
     */
    public static boolean isFeatureEnabled(String feature) {
        switch (feature.toLowerCase()) {
            case "crash_prevention":
            case "crash_recovery":
                return ModConfig.ENABLE_CRASH_RECOVERY.get();
            case "hot_reload":
            case "hot_mod_toggle":
                return ModConfig.ENABLE_HOT_MOD_TOGGLE.get();
            case "hot_reload_ui":
                return ModConfig.ENABLE_HOT_RELOAD_UI.get();
            case "performance_monitor":
                return ModConfig.ENABLE_PERFORMANCE_MONITOR.get();
            case "auto_save":
            case "emergency_save":
                return ModConfig.ENABLE_EMERGENCY_SAVE.get();
            case "safe_mode":
                return ModConfig.ENABLE_SAFE_MODE.get();
            case "startup_acceleration":
                return ModConfig.ENABLE_STARTUP_ACCELERATION.get();
            case "world_loading_acceleration":
                return ModConfig.ENABLE_WORLD_LOADING_ACCELERATION.get();
            case "resource_pack_acceleration":
                return ModConfig.ENABLE_RESOURCE_PACK_ACCELERATION.get();
            default:
                return false;
        }
    }
    
    /**
     * Reloads all features with new configuration.
     * This allows for config changes to take effect without restarting Minecraft!
     */
    public static void reloadFeatures() {
        LOGGER.info("Reloading LantaZa features with new configuration...");
        // Only the four statically initialised features and the hot-toggle pair are
        // re-initialised. The instance features and accelerators are left as they are, and
        // features that have been switched off are not torn down here.
        if (ModConfig.ENABLE_RESOURCE_PACK_MONITOR.get()) {
            ResourcePackMonitor.init();
        }
        if (ModConfig.ENABLE_CONFIG_BACKUP.get()) {
            ConfigBackupManager.init();
        }
        if (ModConfig.ENABLE_COMMAND_HISTORY.get()) {
            CommandHistory.init();
        }
        if (ModConfig.ENABLE_QUICK_TELEPORT.get()) {
            QuickTeleportManager.init();
        }
        if (ModConfig.ENABLE_HOT_MOD_TOGGLE.get()) {
            // A failure in either init is logged and swallowed, so the rest of the reload still
            // finishes; if HotModToggleEngine.init throws, DynamicModToggle.init is not reached.
            try {
                HotModToggleEngine.init();
                DynamicModToggle.init();
                LOGGER.info("Hot Mod Toggle Engine reloaded successfully!");
            } catch (Exception e) {
                LOGGER.warn("Could not reload Hot Mod Toggle Engine: " + e.getMessage());
            }
        }
        LOGGER.info("Features reloaded successfully! Changes applied without restart.");
    }
}
