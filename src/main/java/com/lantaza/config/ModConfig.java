/*
 * Declares the mod's Forge configuration: one static handle per setting, all filled in by a single
 * static initializer that defines each key with its comment and default, then freezes them into
 * SPEC. Settings fall into TOML sections through push/pop pairs, so a key's path is its section
 * plus its name, for example general.maxErrorMessages. Other code reads a setting by calling get()
 * on its handle, as CrashHandler does with the crash recovery, statistics, pattern analyzer and
 * message cap settings. Every handle and SPEC are assigned in the same static block, so none is
 * seen unassigned once the class has initialized.
 */
package com.lantaza.config;

import net.minecraftforge.common.ForgeConfigSpec;

@SuppressWarnings("null")
public class ModConfig {
    /**
     * Built last in the static block, after every define call; registering it with the mod loader
     * is what lets get() on the handles below return values from the config file.
     */
    public static final ForgeConfigSpec SPEC;

    // General Settings
    public static final ForgeConfigSpec.BooleanValue SHOW_NON_CRITICAL_ERRORS;
    /**
     * Starts off; it is one of five switches in this class whose default is false, while every
     * other boolean defaults to true.
     */
    public static final ForgeConfigSpec.BooleanValue AUTO_DISABLE_SUSPECTED_MODS;
    /**
     * Read by CrashHandler both when it installs the interceptor and on every handled crash, so
     * turning it off after startup still stops crash analysis.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_CRASH_RECOVERY;
    /**
     * Caps the in-memory error history kept by CrashHandler.addError; the spec's range limits it
     * to 1 through 100.
     */
    public static final ForgeConfigSpec.IntValue MAX_ERROR_MESSAGES;

    // Feature Toggles
    public static final ForgeConfigSpec.BooleanValue ENABLE_AUTO_BACKUP;
    public static final ForgeConfigSpec.BooleanValue ENABLE_PERFORMANCE_MONITOR;
    public static final ForgeConfigSpec.BooleanValue ENABLE_MEMORY_LEAK_DETECTOR;
    public static final ForgeConfigSpec.BooleanValue ENABLE_MOD_CONFLICT_ANALYZER;
    public static final ForgeConfigSpec.BooleanValue ENABLE_FPS_STABILIZER;
    public static final ForgeConfigSpec.BooleanValue ENABLE_CRASH_PREDICTOR;
    /**
     * When on, each handled crash records one error per suspected mod, tagged with the exception's
     * simple class name.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_ERROR_STATISTICS;
    public static final ForgeConfigSpec.BooleanValue ENABLE_SAFE_MODE;
    public static final ForgeConfigSpec.BooleanValue ENABLE_AUTO_REPORTER;
    public static final ForgeConfigSpec.BooleanValue ENABLE_EMERGENCY_SAVE;

    // Advanced Monitoring Features
    public static final ForgeConfigSpec.BooleanValue ENABLE_CHUNK_LOAD_MONITOR;
    public static final ForgeConfigSpec.BooleanValue ENABLE_NETWORK_LATENCY_MONITOR;
    public static final ForgeConfigSpec.BooleanValue ENABLE_RESOURCE_PACK_MONITOR;
    public static final ForgeConfigSpec.BooleanValue ENABLE_ENTITY_TRACKER;
    public static final ForgeConfigSpec.BooleanValue ENABLE_SHADER_MONITOR;

    // Crash Prevention Features
    public static final ForgeConfigSpec.BooleanValue ENABLE_STACK_OVERFLOW_PREVENTER;
    public static final ForgeConfigSpec.BooleanValue ENABLE_DEADLOCK_DETECTOR;
    public static final ForgeConfigSpec.BooleanValue ENABLE_DISK_SPACE_MONITOR;
    public static final ForgeConfigSpec.BooleanValue ENABLE_EXCEPTION_SUPPRESSOR;
    /**
     * When on, each handled crash is passed to the pattern analyzer together with the first
     * suspected mod.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_CRASH_PATTERN_ANALYZER;

    // Optimization Features
    public static final ForgeConfigSpec.BooleanValue ENABLE_RENDER_OPTIMIZER;
    public static final ForgeConfigSpec.BooleanValue ENABLE_GC_OPTIMIZER;
    public static final ForgeConfigSpec.BooleanValue ENABLE_TEXTURE_OPTIMIZER;
    public static final ForgeConfigSpec.BooleanValue ENABLE_CHUNK_MEMORY_OPTIMIZER;
    public static final ForgeConfigSpec.BooleanValue ENABLE_TICK_RATE_OPTIMIZER;

    // Utility Features
    public static final ForgeConfigSpec.BooleanValue ENABLE_AUTO_SCREENSHOTTER;
    public static final ForgeConfigSpec.BooleanValue ENABLE_CONFIG_BACKUP;
    public static final ForgeConfigSpec.BooleanValue ENABLE_SYSTEM_INFO_COLLECTOR;
    public static final ForgeConfigSpec.BooleanValue ENABLE_COMMAND_HISTORY;
    public static final ForgeConfigSpec.BooleanValue ENABLE_QUICK_TELEPORT;

    // REVOLUTIONARY: Hot Mod Toggle (v1.3.1)
    public static final ForgeConfigSpec.BooleanValue ENABLE_HOT_MOD_TOGGLE;

    // EXPERIMENTAL: Hot-Reload UI (v1.6.0)
    public static final ForgeConfigSpec.BooleanValue ENABLE_HOT_RELOAD_UI;

    // Game Acceleration Features (v1.6.0)
    public static final ForgeConfigSpec.BooleanValue ENABLE_STARTUP_ACCELERATION;
    public static final ForgeConfigSpec.BooleanValue ENABLE_WORLD_LOADING_ACCELERATION;
    public static final ForgeConfigSpec.BooleanValue ENABLE_RESOURCE_PACK_ACCELERATION;

    static {
        // Every define below goes through this one builder, and the order of push, define and pop
        // calls decides which section each key lands in.
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // The comment is attached to the section opened by push, not to any single key.
        builder.comment("LantaZa Configuration")
                .push("general");

        // Defines general.enableCrashRecovery with default true; the returned handle is kept so
        // callers can query the loaded value later.
        ENABLE_CRASH_RECOVERY = builder
                .comment("Enable crash recovery system")
                .define("enableCrashRecovery", true);

        SHOW_NON_CRITICAL_ERRORS = builder
                .comment("Show non-critical errors in chat")
                .define("showNonCriticalErrors", false);

        AUTO_DISABLE_SUSPECTED_MODS = builder
                .comment("Automatically disable suspected mods after crash")
                .define("autoDisableSuspectedMods", false);

        // defineInRange takes the key, the default 10, then the minimum 1 and maximum 100, both
        // inclusive; a value outside that range in the file does not pass the spec's validation.
        MAX_ERROR_MESSAGES = builder
                .comment("Maximum number of error messages to show in chat")
                .defineInRange("maxErrorMessages", 10, 1, 100);

        // Each pop closes the section opened by the matching push; without it the next push would
        // nest its section inside this one and change every later key path.
        builder.pop();

        // The numbered features run from 1 to 34 across the following sections, and those numbers
        // appear only in the comments written to the file, never in the keys.
        builder.comment("Advanced Features (v1.1.0+)")
                .push("features");

        // Each define returns a BooleanValue whose get() yields the value loaded from the file,
        // and the default given here when the file lacks the key.
        ENABLE_AUTO_BACKUP = builder
                .comment("Feature 1: Automatic world backup before crashes")
                .define("enableAutoBackup", true);

        ENABLE_PERFORMANCE_MONITOR = builder
                .comment("Feature 2: Real-time performance monitoring")
                .define("enablePerformanceMonitor", true);

        ENABLE_MEMORY_LEAK_DETECTOR = builder
                .comment("Feature 3: Memory leak detection")
                .define("enableMemoryLeakDetector", true);

        ENABLE_MOD_CONFLICT_ANALYZER = builder
                .comment("Feature 4: Automatic mod conflict detection")
                .define("enableModConflictAnalyzer", true);

        ENABLE_FPS_STABILIZER = builder
                .comment("Feature 5: FPS stabilization system")
                .define("enableFpsStabilizer", true);

        ENABLE_CRASH_PREDICTOR = builder
                .comment("Feature 6: Predictive crash detection")
                .define("enableCrashPredictor", true);

        ENABLE_ERROR_STATISTICS = builder
                .comment("Feature 7: Error statistics tracking")
                .define("enableErrorStatistics", true);

        // Safe mode is the only switch in this section that starts off.
        ENABLE_SAFE_MODE = builder
                .comment("Feature 8: Safe mode for troubleshooting")
                .define("enableSafeMode", false);

        ENABLE_AUTO_REPORTER = builder
                .comment("Feature 9: Automatic crash report generation")
                .define("enableAutoReporter", true);

        ENABLE_EMERGENCY_SAVE = builder
                .comment("Feature 10: Emergency save before crash")
                .define("enableEmergencySave", true);

        builder.pop();

        builder.comment("Advanced Monitoring Features (v1.3.0)")
                .push("monitoring");

        ENABLE_CHUNK_LOAD_MONITOR = builder
                .comment("Feature 11: Monitor chunk loading and detect issues")
                .define("enableChunkLoadMonitor", true);

        ENABLE_NETWORK_LATENCY_MONITOR = builder
                .comment("Feature 12: Monitor network latency and connection stability")
                .define("enableNetworkLatencyMonitor", true);

        ENABLE_RESOURCE_PACK_MONITOR = builder
                .comment("Feature 13: Monitor resource pack loading and conflicts")
                .define("enableResourcePackMonitor", true);

        ENABLE_ENTITY_TRACKER = builder
                .comment("Feature 14: Track entity counts and detect performance issues")
                .define("enableEntityTracker", true);

        ENABLE_SHADER_MONITOR = builder
                .comment("Feature 15: Monitor shader usage and errors")
                .define("enableShaderMonitor", true);

        builder.pop();

        builder.comment("Crash Prevention Features (v1.3.0)")
                .push("prevention");

        ENABLE_STACK_OVERFLOW_PREVENTER = builder
                .comment("Feature 16: Prevent stack overflow errors")
                .define("enableStackOverflowPreventer", true);

        ENABLE_DEADLOCK_DETECTOR = builder
                .comment("Feature 17: Detect and report deadlock situations")
                .define("enableDeadlockDetector", true);

        ENABLE_DISK_SPACE_MONITOR = builder
                .comment("Feature 18: Monitor disk space and warn when low")
                .define("enableDiskSpaceMonitor", true);

        ENABLE_EXCEPTION_SUPPRESSOR = builder
                .comment("Feature 19: Suppress non-critical exceptions")
                .define("enableExceptionSuppressor", true);

        ENABLE_CRASH_PATTERN_ANALYZER = builder
                .comment("Feature 20: Analyze crash patterns and predict issues")
                .define("enableCrashPatternAnalyzer", true);

        builder.pop();

        builder.comment("Optimization Features (v1.3.0)")
                .push("optimization");

        ENABLE_RENDER_OPTIMIZER = builder
                .comment("Feature 21: Auto-optimize render settings based on performance")
                .define("enableRenderOptimizer", true);

        // The key keeps the capital letters in GC, and TOML keys are case-sensitive, so the file
        // must spell it exactly this way.
        ENABLE_GC_OPTIMIZER = builder
                .comment("Feature 22: Monitor and optimize garbage collection")
                .define("enableGCOptimizer", true);

        ENABLE_TEXTURE_OPTIMIZER = builder
                .comment("Feature 23: Monitor texture memory and optimize usage")
                .define("enableTextureOptimizer", true);

        ENABLE_CHUNK_MEMORY_OPTIMIZER = builder
                .comment("Feature 24: Optimize chunk memory usage")
                .define("enableChunkMemoryOptimizer", true);

        ENABLE_TICK_RATE_OPTIMIZER = builder
                .comment("Feature 25: Monitor and optimize game tick performance")
                .define("enableTickRateOptimizer", true);

        builder.pop();

        builder.comment("Utility Features (v1.3.0)")
                .push("utility");

        ENABLE_AUTO_SCREENSHOTTER = builder
                .comment("Feature 26: Automatically capture screenshots before crashes")
                .define("enableAutoScreenshotter", true);

        ENABLE_CONFIG_BACKUP = builder
                .comment("Feature 27: Automatically backup configurations")
                .define("enableConfigBackup", true);

        ENABLE_SYSTEM_INFO_COLLECTOR = builder
                .comment("Feature 28: Collect detailed system information for debugging")
                .define("enableSystemInfoCollector", true);

        ENABLE_COMMAND_HISTORY = builder
                .comment("Feature 29: Track and save command history")
                .define("enableCommandHistory", true);

        ENABLE_QUICK_TELEPORT = builder
                .comment("Feature 30: Save and manage quick teleport locations")
                .define("enableQuickTeleport", true);

        builder.pop();

        builder.comment("REVOLUTIONARY Feature - Hot Mod Toggle (v1.3.1)")
                .push("hotswap");

        // Starts off; this key sits alone in the hotswap section, so its path is
        // hotswap.enableHotModToggle.
        ENABLE_HOT_MOD_TOGGLE = builder
                .comment("Feature 31: Enable/disable mods at runtime WITHOUT RESTART! Like Garry's Mod!")
                .define("enableHotModToggle", false);

        builder.pop();

        // Although the acceleration fields are declared under their own heading above, all three
        // are defined inside this experimental section, so their paths start with experimental.
        builder.comment("⚠ EXPERIMENTAL Features (v1.6.0) - Use with caution!")
                .push("experimental");

        ENABLE_HOT_RELOAD_UI = builder
                .comment("⚠ EXPERIMENTAL: Show Hot-Reload UI button in pause menu (requires enableHotModToggle)")
                .define("enableHotReloadUI", false);

        // Unlike the hot-reload button in the same section, the three acceleration switches start
        // on.
        ENABLE_STARTUP_ACCELERATION = builder
                .comment("Feature 32: Accelerate game startup and mod loading")
                .define("enableStartupAcceleration", true);

        ENABLE_WORLD_LOADING_ACCELERATION = builder
                .comment("Feature 33: Accelerate world loading and chunk generation")
                .define("enableWorldLoadingAcceleration", true);

        ENABLE_RESOURCE_PACK_ACCELERATION = builder
                .comment("Feature 34: Accelerate resource pack loading and parsing")
                .define("enableResourcePackAcceleration", true);

        // Closes the last open section, leaving every push matched by a pop before build runs.
        builder.pop();

        // Freezes every key defined above into the spec; a define made after this call would not
        // belong to SPEC.
        SPEC = builder.build();
    }
}
