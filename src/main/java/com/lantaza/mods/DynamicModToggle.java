package com.lantaza.mods;

import com.mojang.logging.LogUtils;
import com.lantaza.features.SessionLogger;
import com.lantaza.features.hotswap.AdvancedModReloader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;

import org.slf4j.Logger;

/**
 * Dynamic Mod Toggle System
 *
 * Enables and disables mods at runtime by delegating to AdvancedModReloader.
 */
public class DynamicModToggle {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Every public method checks this flag first. It becomes true only after
     * AdvancedModReloader.init() returns without throwing.
     */
    private static boolean initialized = false;

    /**
     * Initialize the dynamic mod toggle system.
     */
    public static void init() {
        // A repeated call only warns. It never re-runs the reloader's init.
        if (initialized) {
            LOGGER.warn("DynamicModToggle already initialized");
            return;
        }

        LOGGER.info("==========================================================");
        LOGGER.info("Initializing Dynamic Mod Toggle System v2.0");
        LOGGER.info("Using AdvancedModReloader - Garry's Mod style hot-reload");
        LOGGER.info("==========================================================");

        try {
            // Initialize the advanced mod reloader
            AdvancedModReloader.init();

            // Set before the statistics are read, so if getStatistics throws, the flag stays true
            // even though init still rethrows below.
            initialized = true;

            Map<String, Object> stats = AdvancedModReloader.getStatistics();
            LOGGER.info("Dynamic Mod Toggle v2.0 initialized successfully!");
            LOGGER.info("- Toggleable mods: {}", stats.get("totalToggleableMods"));
            LOGGER.info("- Native code support: ENABLED");
            LOGGER.info("- Resource reloading: ENABLED");

        } catch (Exception e) {
            LOGGER.error("CRITICAL: Failed to initialize Dynamic Mod Toggle", e);
            // Wrapped unchecked so startup code needs no checked handling. If
            // AdvancedModReloader.init() threw, the flag is still false and a later init() call
            // can try again.
            throw new RuntimeException("DynamicModToggle initialization failed", e);
        }
    }

    /**
     * Toggle a mod's runtime state (enable <-> disable).
     *
     * @param modId The mod to toggle
     * @return The new state of the mod (true = enabled, false = disabled)
     */
    public static boolean toggleModRuntime(String modId) {
        // False here also reads as "disabled", so callers cannot tell an uninitialized system from
        // a disabled mod.
        if (!initialized) {
            LOGGER.error("Cannot toggle mod - system not initialized!");
            return false;
        }

        LOGGER.info("========================================");
        LOGGER.info("TOGGLING MOD: {}", modId);
        LOGGER.info("========================================");

        try {
            // Use AdvancedModReloader for actual runtime toggle
            AdvancedModReloader.ReloadResult result = AdvancedModReloader.toggleMod(modId);

            if (result.success) {
                // The new state is read back from the reloader rather than inverted locally, so
                // the return value matches what the reloader records.
                boolean newState = AdvancedModReloader.isEnabled(modId);
                LOGGER.info("SUCCESS: Mod {} is now {}", modId, newState ? "ENABLED" : "DISABLED");
                LOGGER.info("Duration: {}ms", result.durationMs);

                // Log to session tracker
                try {
                    SessionLogger.logModStateChange(modId, newState);
                } catch (Exception e) {
                    LOGGER.debug("SessionLogger not available", e);
                }

                return newState;
            } else {
                LOGGER.error("FAILED: Could not toggle mod {} - {}", modId, result.message);
                // On failure the current state is returned. The boolean alone does not show
                // whether the toggle happened; only the log does.
                return AdvancedModReloader.isEnabled(modId);
            }

        } catch (Exception e) {
            LOGGER.error("EXCEPTION while toggling mod: {}", modId, e);
            // Return current state on failure
            return AdvancedModReloader.isEnabled(modId);
        }
    }

    /**
     * Check if a mod is currently active (not disabled).
     *
     * @param modId The mod to check
     * @return true if the mod is currently active
     */
    public static boolean isModActiveRuntime(String modId) {
        if (!initialized) {
            // Before init every mod counts as active, the opposite of canToggleRuntime's default.
            return true; // Default to active if system not initialized
        }

        return AdvancedModReloader.isEnabled(modId);
    }

    /**
     * Check if a mod can be toggled at runtime.
     *
     * @param modId The mod to check
     * @return true if the mod can be toggled
     */
    public static boolean canToggleRuntime(String modId) {
        if (!initialized) {
            return false;
        }

        return AdvancedModReloader.canToggle(modId);
    }

    /**
     * Get a map of all toggleable mods and their current states.
     *
     * @return Map of ModID -> IsActive
     */
    public static Map<String, Boolean> getRuntimeStates() {
        // A new mutable map is returned on every call, and it is empty before init.
        Map<String, Boolean> states = new HashMap<>();

        if (!initialized) {
            return states;
        }

        ModList modList = ModList.get();
        for (IModInfo modInfo : modList.getMods()) {
            String modId = modInfo.getModId();
            // Only mods the reloader can toggle appear, so core or untoggleable mods are absent
            // rather than mapped to false.
            if (canToggleRuntime(modId)) {
                states.put(modId, isModActiveRuntime(modId));
            }
        }

        return states;
    }

    /**
     * Enable all toggleable mods that are currently disabled.
     *
     * @return Number of mods enabled
     */
    public static int enableAllRuntime() {
        if (!initialized) {
            LOGGER.error("Cannot enable all - system not initialized!");
            return 0;
        }

        LOGGER.info("=== ENABLING ALL MODS ===");
        int count = 0;

        ModList modList = ModList.get();
        for (IModInfo modInfo : modList.getMods()) {
            String modId = modInfo.getModId();
            // Already-enabled mods are skipped. A failing or throwing mod is logged and the loop
            // moves on. The count includes only successful results, e.g. 3 disabled mods with 1
            // failure returns 2.
            if (canToggleRuntime(modId) && !isModActiveRuntime(modId)) {
                try {
                    AdvancedModReloader.ReloadResult result = AdvancedModReloader.enableMod(modId);
                    if (result.success) {
                        count++;
                        LOGGER.info("Enabled mod: {}", modId);
                    }
                } catch (Exception e) {
                    LOGGER.error("Failed to enable mod: {}", modId, e);
                }
            }
        }

        LOGGER.info("Enabled {} mods", count);
        return count;
    }

    /**
     * Disable all toggleable mods that are currently enabled.
     *
     * @return Number of mods disabled
     */
    public static int disableAllRuntime() {
        if (!initialized) {
            LOGGER.error("Cannot disable all - system not initialized!");
            return 0;
        }

        LOGGER.info("=== DISABLING ALL MODS ===");
        int count = 0;

        ModList modList = ModList.get();
        for (IModInfo modInfo : modList.getMods()) {
            String modId = modInfo.getModId();
            // The same rules as enableAllRuntime apply: active mods only, per-mod failures do not
            // stop the loop, and only successes are counted.
            if (canToggleRuntime(modId) && isModActiveRuntime(modId)) {
                try {
                    AdvancedModReloader.ReloadResult result = AdvancedModReloader.disableMod(modId);
                    if (result.success) {
                        count++;
                        LOGGER.info("Disabled mod: {}", modId);
                    }
                } catch (Exception e) {
                    LOGGER.error("Failed to disable mod: {}", modId, e);
                }
            }
        }

        LOGGER.info("Disabled {} mods", count);
        return count;
    }

    /**
     * Get the set of core mod IDs treated as blacklisted.
     */
    public static Set<String> getBlacklistedMods() {
        // A fresh set is built on each call, so callers may modify it without affecting later
        // calls.
        Set<String> blacklisted = new HashSet<>();
        blacklisted.add("minecraft");
        blacklisted.add("forge");
        blacklisted.add("lantaza");
        return blacklisted;
    }

    /**
     * Get statistics about the mod toggle system.
     */
    public static String getStatistics() {
        if (!initialized) {
            return "Dynamic Mod Toggle: Not initialized";
        }

        Map<String, Object> stats = AdvancedModReloader.getStatistics();
        // %.1f needs successRate to be a Float, Double or BigDecimal; any other non-null type
        // throws IllegalFormatConversionException. The %s fields accept any value, including null.
        return String.format(
            "Dynamic Mod Toggle v2.0 Statistics:\n" +
            "- Total toggleable mods: %s\n" +
            "- Currently enabled: %s\n" +
            "- Currently disabled: %s\n" +
            "- Total reloads: %s\n" +
            "- Successful: %s\n" +
            "- Failed: %s\n" +
            "- Success rate: %.1f%%",
            stats.get("totalToggleableMods"),
            stats.get("enabledMods"),
            stats.get("disabledMods"),
            stats.get("totalReloads"),
            stats.get("successfulReloads"),
            stats.get("failedReloads"),
            stats.get("successRate")
        );
    }

    /**
     * Get detailed statistics from AdvancedModReloader.
     */
    public static Map<String, Object> getDetailedStatistics() {
        if (!initialized) {
            // A new empty map is returned before init, so callers never get null.
            return new HashMap<>();
        }
        return AdvancedModReloader.getStatistics();
    }

    /**
     * Check if the system is initialized.
     */
    public static boolean isInitialized() {
        return initialized;
    }
}
