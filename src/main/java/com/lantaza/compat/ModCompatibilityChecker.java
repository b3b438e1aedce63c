/*
 * Holds a fixed table of mod ids, each with a compatibility level and note, filled once by the
 * static initializer and checked against the mods Forge reports as loaded. checkAllMods logs each
 * loaded table entry at a level matching its rating and collects warnings. It then runs two fixed
 * checks, one for overlapping rendering mods and one for crash handlers, before printing a
 * summary. getCompatibilityInfo and isCompatible are read-only lookups into the same table that
 * differ in how they treat ids the table lacks.
 */
package com.lantaza.compat;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;

/**
 * Checks compatibility with other mods and warns about conflicts
 */
public class ModCompatibilityChecker {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Keyed by mod id, so registering the same id again replaces the earlier entry. HashMap
     * iteration order is unspecified, so entries are checked and logged in no fixed order.
     */
    private static final Map<String, CompatibilityInfo> COMPATIBILITY_MAP = new HashMap<>();

    /**
     * Mod compatibility levels
     */
    public enum CompatibilityLevel {
        HIGH,      // Fully compatible
        MEDIUM,    // Compatible with minor issues
        LOW,       // May have conflicts
        INCOMPATIBLE, // Known to conflict, use only one
        UNKNOWN    // Not tested
    }

    /**
     * Compatibility information for a mod
     */
    public static class CompatibilityInfo {
        public final String modId;
        public final CompatibilityLevel level;
        public final String notes;

        public CompatibilityInfo(String modId, CompatibilityLevel level, String notes) {
            this.modId = modId;
            this.level = level;
            this.notes = notes;
        }
    }

    // Initialize known mod compatibility
    static {
        // Rendering mods
        registerCompatibility("optifine", CompatibilityLevel.HIGH, "OptiFine is compatible but may conflict with Rubidium/Embeddium");
        registerCompatibility("rubidium", CompatibilityLevel.HIGH, "Rubidium is fully compatible. Do not use with OptiFine or Embeddium");
        registerCompatibility("embeddium", CompatibilityLevel.HIGH, "Embeddium is fully compatible. Do not use with OptiFine or Rubidium");
        registerCompatibility("oculus", CompatibilityLevel.HIGH, "Oculus shaders fully compatible with Rubidium/Embeddium");

        // Crash handling mods
        registerCompatibility("bettercrashes", CompatibilityLevel.MEDIUM, "BetterCrashes may conflict with LantaZa crash handling. Consider using only one");
        // This entry and the one above are the only MEDIUM ratings in the block, and every other
        // entry is HIGH. A loaded one of these two therefore counts as compatible and also adds a
        // warning.
        registerCompatibility("crashutilities", CompatibilityLevel.MEDIUM, "Crash Utilities may conflict with LantaZa. Consider using only one");

        // Performance mods
        registerCompatibility("spark", CompatibilityLevel.HIGH, "Spark profiler is fully compatible and recommended");
        registerCompatibility("modernfix", CompatibilityLevel.HIGH, "ModernFix is fully compatible and recommended");
        registerCompatibility("ferritecore", CompatibilityLevel.HIGH, "FerriteCore is fully compatible and recommended");
        registerCompatibility("lazydfu", CompatibilityLevel.HIGH, "LazyDFU is fully compatible");
        registerCompatibility("entityculling", CompatibilityLevel.HIGH, "Entity Culling is fully compatible");

        // Popular tech mods
        registerCompatibility("create", CompatibilityLevel.HIGH, "Create is fully compatible. Hot-reload may require restart");
        registerCompatibility("mekanism", CompatibilityLevel.HIGH, "Mekanism is fully compatible. Hot-reload may require restart");
        registerCompatibility("immersiveengineering", CompatibilityLevel.HIGH, "Immersive Engineering is fully compatible");
        registerCompatibility("ae2", CompatibilityLevel.HIGH, "Applied Energistics 2 is fully compatible");

        // Utility mods
        registerCompatibility("botania", CompatibilityLevel.HIGH, "Botania is fully compatible");
        registerCompatibility("twilightforest", CompatibilityLevel.HIGH, "Twilight Forest is fully compatible");
        registerCompatibility("jei", CompatibilityLevel.HIGH, "Just Enough Items is fully compatible");
        registerCompatibility("waystones", CompatibilityLevel.HIGH, "Waystones is fully compatible");
        registerCompatibility("journeymap", CompatibilityLevel.HIGH, "JourneyMap is fully compatible");
        registerCompatibility("xaerominimap", CompatibilityLevel.HIGH, "Xaero's Minimap is fully compatible");
        registerCompatibility("curios", CompatibilityLevel.HIGH, "Curios API is fully compatible");

        // Special mods that need extra care
        registerCompatibility("geckolib", CompatibilityLevel.HIGH, "GeckoLib is fully compatible but hot-reload may cause animation issues");
        registerCompatibility("sophisticatedbackpacks", CompatibilityLevel.HIGH, "Sophisticated Backpacks is fully compatible");
        registerCompatibility("sophisticatedstorage", CompatibilityLevel.HIGH, "Sophisticated Storage is fully compatible");
        registerCompatibility("patchouli", CompatibilityLevel.HIGH, "Patchouli is fully compatible");
        registerCompatibility("citadel", CompatibilityLevel.HIGH, "Citadel is fully compatible");
        registerCompatibility("alexsmobs", CompatibilityLevel.HIGH, "Alex's Mobs is fully compatible");
    }

    /**
     * Private and called only from the static block, so the table does not change after the class
     * is initialized.
     */
    private static void registerCompatibility(String modId, CompatibilityLevel level, String notes) {
        COMPATIBILITY_MAP.put(modId, new CompatibilityInfo(modId, level, notes));
    }

    /**
     * Check compatibility with all loaded mods and log warnings
     */
    public static void checkAllMods() {
        LOGGER.info("=== LantaZa Compatibility Check ===");

        List<String> warnings = new ArrayList<>();
        List<String> recommendations = new ArrayList<>();
        // totalChecked counts loaded table entries, and compatible counts those rated HIGH or
        // MEDIUM. For example, three loaded table mods, two HIGH and one MEDIUM, give 3 checked, 3
        // fully compatible, plus one warning.
        int totalChecked = 0;
        int compatible = 0;

        ModList modList = ModList.get();

        for (Map.Entry<String, CompatibilityInfo> entry : COMPATIBILITY_MAP.entrySet()) {
            String modId = entry.getKey();

            // Table entries whose mod is not loaded are skipped entirely and affect neither count.
            if (modList.isLoaded(modId)) {
                totalChecked++;
                CompatibilityInfo info = entry.getValue();

                switch (info.level) {
                    case HIGH:
                        compatible++;
                        LOGGER.info("[✓] {}: {}", modId, info.notes);
                        break;

                    case MEDIUM:
                        // A MEDIUM entry is queued as a warning as well as logged here, so its
                        // line appears twice: once now and again in the summary list.
                        compatible++;
                        warnings.add(String.format("[!] %s: %s", modId, info.notes));
                        LOGGER.warn("[!] {}: {}", modId, info.notes);
                        break;

                    case LOW:
                        warnings.add(String.format("[⚠] %s: %s", modId, info.notes));
                        LOGGER.warn("[⚠] {}: {}", modId, info.notes);
                        break;

                    case INCOMPATIBLE:
                        warnings.add(String.format("[✗] %s: INCOMPATIBLE - %s", modId, info.notes));
                        LOGGER.error("[✗] {}: INCOMPATIBLE - {}", modId, info.notes);
                        break;
                }
            }
        }

        // Check for rendering mod conflicts
        checkRenderingModConflicts(modList, warnings);

        // Check for crash handler conflicts
        checkCrashHandlerConflicts(modList, warnings);

        // Summary
        LOGGER.info("=== Compatibility Summary ===");
        // The two conflict checks add warnings but do not change the counts, so these numbers
        // cover table entries only.
        LOGGER.info("Checked {} known mods, {} fully compatible", totalChecked, compatible);

        if (!warnings.isEmpty()) {
            LOGGER.warn("Compatibility warnings:");
            warnings.forEach(LOGGER::warn);
        }

        if (!recommendations.isEmpty()) {
            LOGGER.info("Recommendations:");
            recommendations.forEach(LOGGER::info);
        }

        LOGGER.info("=================================");
    }

    private static void checkRenderingModConflicts(ModList modList, List<String> warnings) {
        boolean hasOptiFine = modList.isLoaded("optifine");
        boolean hasRubidium = modList.isLoaded("rubidium");
        boolean hasEmbeddium = modList.isLoaded("embeddium");

        // Each loaded renderer adds 1. Two of the three loaded gives 2, which passes the
        // greater-than-one test, while any single one gives 1 and no conflict.
        int renderOptCount = (hasOptiFine ? 1 : 0) + (hasRubidium ? 1 : 0) + (hasEmbeddium ? 1 : 0);

        if (renderOptCount > 1) {
            String warning = "[✗] CONFLICT: Multiple rendering optimizers detected! Use only ONE of: OptiFine, Rubidium, or Embeddium";
            warnings.add(warning);
            LOGGER.error(warning);
        }
    }

    private static void checkCrashHandlerConflicts(ModList modList, List<String> warnings) {
        boolean hasBetterCrashes = modList.isLoaded("bettercrashes");
        boolean hasCrashUtilities = modList.isLoaded("crashutilities");

        // Fires when either id is loaded, even on its own. Both ids are also MEDIUM table entries,
        // so a loaded one produces two warnings in the summary.
        if (hasBetterCrashes || hasCrashUtilities) {
            String warning = "[!] Multiple crash handlers detected. Consider using only LantaZa for best results, or disable conflicting features in config";
            warnings.add(warning);
            LOGGER.warn(warning);
        }
    }

    /**
     * Get compatibility info for a specific mod
     */
    public static CompatibilityInfo getCompatibilityInfo(String modId) {
        // The fallback object is built on every call, even when the id is found, and is never
        // stored. Unknown ids therefore always get a fresh UNKNOWN entry carrying the given id.
        return COMPATIBILITY_MAP.getOrDefault(modId,
            new CompatibilityInfo(modId, CompatibilityLevel.UNKNOWN, "No compatibility info available"));
    }

    /**
     * Check if a mod is known to be compatible
     */
    public static boolean isCompatible(String modId) {
        // Ids absent from the table give false, unlike getCompatibilityInfo, which reports them as
        // UNKNOWN. Any stored level other than INCOMPATIBLE gives true.
        CompatibilityInfo info = COMPATIBILITY_MAP.get(modId);
        return info != null && info.level != CompatibilityLevel.INCOMPATIBLE;
    }
}
