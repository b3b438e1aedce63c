/*
 * Keeps an in-memory set of disabled mod IDs mirrored to a text file under config, one ID per
 * line. init must run first to load the file, or to create it empty when absent. Each mutating
 * method changes the set and then rewrites the whole file. A mod counts as enabled whenever its ID
 * is absent from the set, so unknown IDs also read as enabled. getAllMods joins Forge's loaded-mod
 * list with that set to report each mod's state, and all state is static and shared by every
 * caller.
 */
package com.lantaza.mods;

import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;

import org.slf4j.Logger;

/**
 * ModManager - Keeps a list of disabled mod IDs, stored in a config file.
 */
public class ModManager {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Relative path, so it resolves against the process working directory.
     */
    private static final Path DISABLED_MODS_FILE = Paths.get("config", "lantaza_disabled_mods.txt");
    private static final Set<String> disabledMods = new HashSet<>();
    /**
     * Holds the last state assigned per ID; the enabled checks in this class read only
     * disabledMods.
     */
    private static final Map<String, Boolean> modStates = new HashMap<>();

    public static void init() {
        loadDisabledMods();
        LOGGER.info("ModManager initialized. Disabled mods: {}", disabledMods);
    }

    /**
     * Get information about all loaded mods
     */
    public static List<ModInfoData> getAllMods() {
        List<ModInfoData> mods = new ArrayList<>();
        ModList modList = ModList.get();

        for (IModInfo modInfo : modList.getMods()) {
            String modId = modInfo.getModId();

            // Skip core mods
            if (modId.equals("minecraft") || modId.equals("forge")) {
                continue;
            }

            // The enabled flag is derived from the disabled set at call time, so the returned list
            // is a snapshot and does not follow later toggles.
            ModInfoData info = new ModInfoData(
                modId,
                modInfo.getDisplayName(),
                modInfo.getVersion().toString(),
                modInfo.getDescription(),
                !disabledMods.contains(modId) // enabled = not in disabled list
            );

            mods.add(info);
        }

        return mods;
    }

    /**
     * Toggle a mod's enabled state
     */
    public static boolean toggleMod(String modId) {
        // Set membership picks the direction; for example, an ID in the set is removed and true is
        // returned, while any other ID is added and false is returned.
        if (disabledMods.contains(modId)) {
            // Enable the mod
            disabledMods.remove(modId);
            modStates.put(modId, true);
            LOGGER.info("Enabled mod: {}", modId);
        } else {
            // Disable the mod
            disabledMods.add(modId);
            modStates.put(modId, false);
            LOGGER.info("Disabled mod: {}", modId);
        }

        // The in-memory change stays even if saving fails, because save errors are only logged.
        saveDisabledMods();
        return !disabledMods.contains(modId);
    }

    /**
     * Check if a mod is enabled
     */
    public static boolean isModEnabled(String modId) {
        return !disabledMods.contains(modId);
    }

    /**
     * Disable a mod
     */
    public static void disableMod(String modId) {
        // The guard makes a repeat call a no-op, with no file write.
        if (!disabledMods.contains(modId)) {
            disabledMods.add(modId);
            modStates.put(modId, false);
            saveDisabledMods();
            LOGGER.info("Disabled mod: {}", modId);
        }
    }

    /**
     * Enable a mod
     */
    public static void enableMod(String modId) {
        if (disabledMods.contains(modId)) {
            disabledMods.remove(modId);
            modStates.put(modId, true);
            saveDisabledMods();
            LOGGER.info("Enabled mod: {}", modId);
        }
    }

    /**
     * Disable multiple mods at once
     */
    public static void disableMods(List<String> modIds) {
        // Each newly disabled ID triggers its own full rewrite of the file.
        for (String modId : modIds) {
            disableMod(modId);
        }
    }

    /**
     * Load disabled mods from config file
     */
    private static void loadDisabledMods() {
        // Clearing first makes a repeated load replace the set rather than merge into it.
        disabledMods.clear();

        if (!Files.exists(DISABLED_MODS_FILE)) {
            LOGGER.info("No disabled mods file found, creating new one");
            try {
                Files.createDirectories(DISABLED_MODS_FILE.getParent());
                // On first run the set stays empty; a failure to create the file is only logged.
                Files.createFile(DISABLED_MODS_FILE);
            } catch (IOException e) {
                LOGGER.error("Failed to create disabled mods file", e);
            }
            return;
        }

        try (BufferedReader reader = Files.newBufferedReader(DISABLED_MODS_FILE)) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Lines are trimmed, and blank or #-prefixed lines are skipped, so the header
                // written by saveDisabledMods is ignored on reload.
                if (!line.isEmpty() && !line.startsWith("#")) {
                    disabledMods.add(line);
                    modStates.put(line, false);
                }
            }
        } catch (IOException e) {
            LOGGER.error("Failed to load disabled mods", e);
        }
    }

    /**
     * Save disabled mods to config file
     */
    private static void saveDisabledMods() {
        try {
            Files.createDirectories(DISABLED_MODS_FILE.getParent());

            // Opening with default options truncates the old file, so removed IDs disappear; lines
            // follow HashSet iteration order, not insertion order.
            try (BufferedWriter writer = Files.newBufferedWriter(DISABLED_MODS_FILE)) {
                writer.write("# Mods disabled by LantaZa\n");
                writer.write("# These mods will not be loaded on next game restart\n");
                writer.write("# Delete this file or remove mod IDs to re-enable them\n\n");

                for (String modId : disabledMods) {
                    writer.write(modId);
                    writer.newLine();
                }
            }

            LOGGER.info("Saved disabled mods list");
        } catch (IOException e) {
            LOGGER.error("Failed to save disabled mods", e);
        }
    }

    /**
     * Get count of disabled mods
     */
    public static int getDisabledModCount() {
        return disabledMods.size();
    }

    /**
     * Check if any mods are disabled
     */
    public static boolean hasDisabledMods() {
        return !disabledMods.isEmpty();
    }

    /**
     * Get list of disabled mod IDs
     */
    public static Set<String> getDisabledMods() {
        // A copy is returned, so callers cannot change the internal set.
        return new HashSet<>(disabledMods);
    }

    /**
     * Enable all mods (clear disabled list)
     */
    public static void enableAllMods() {
        disabledMods.clear();
        modStates.clear();
        saveDisabledMods();
        LOGGER.info("All mods enabled");
    }

    /**
     * Extract mod ID from class package name
     */
    public static String extractModIdFromPackage(String packageName) {
        // Try to find mod ID from package
        List<ModInfoData> mods = getAllMods();

        for (ModInfoData mod : mods) {
            // Only whole dot-separated segments match; for example, "com.example.foo.client"
            // matches mod foo but not fo. The first match in Forge's list order wins.
            if (Arrays.asList(packageName.split("\\.")).contains(mod.getModId())) {
                return mod.getModId();
            }
        }

        // When no segment matches, the whole package name comes back rather than a mod ID.
        return packageName; // Fallback: return package as-is
    }
}
