/*
 * Tracks jar file names in the mods folder so that jars appearing after startup are reported as
 * new. init scans once while initialized is still false, so every jar present then is only
 * recorded as known. Later scans through refresh add unseen names both to newMods and to the known
 * set, so each name is reported at most once. Callers read or drain newMods with hasNewMods,
 * getNewMods, markAsKnown and clearNewMods.
 */
package com.lantaza.features;

import com.mojang.logging.LogUtils;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * Scans the mods folder for newly added mod files
 */
public class NewModScanner {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Set<String> knownModFiles = new HashSet<>();
    private static final Set<String> newMods = new HashSet<>();
    private static boolean initialized = false;

    public static void init() {
        if (initialized) return;

        LOGGER.info("NewModScanner initializing...");

        // Scan mods folder: the jars there at start are known, not new
        scanModsFolder();

        // Store loaded mods
        ModList.get().getMods().forEach(modInfo -> {
            // Adds mod IDs, not file names, to the same set, so the count logged below mixes both
            // kinds of entry.
            knownModFiles.add(modInfo.getModId());
        });

        initialized = true;
        LOGGER.info("NewModScanner initialized with {} known mods", knownModFiles.size());
    }

    public static void scanModsFolder() {
        try {
            Path modsPath = FMLPaths.MODSDIR.get();
            File modsFolder = modsPath.toFile();

            if (!modsFolder.exists() || !modsFolder.isDirectory()) {
                LOGGER.warn("Mods folder not found: {}", modsPath);
                return;
            }

            // The filter ignores case, so "Mod.JAR" is included. listFiles returns null on an I/O
            // error, which is handled next.
            File[] files = modsFolder.listFiles((dir, name) -> name.toLowerCase().endsWith(".jar"));
            if (files == null) return;

            Set<String> currentFiles = new HashSet<>();
            for (File file : files) {
                currentFiles.add(file.getName());
            }

            // Find new mods
            for (String fileName : currentFiles) {
                // During the first scan from init, initialized is still false, so nothing is
                // flagged.
                if (initialized && !knownModFiles.contains(fileName)) {
                    LOGGER.info("New mod file detected: {}", fileName);
                    newMods.add(fileName);
                }
            }

            // Recording the whole scan as known keeps a new jar from being flagged again on the
            // next refresh.
            knownModFiles.addAll(currentFiles);

        } catch (Exception e) {
            LOGGER.error("Error scanning mods folder", e);
        }
    }

    public static boolean hasNewMods() {
        return !newMods.isEmpty();
    }

    public static List<String> getNewMods() {
        return new ArrayList<>(newMods);
    }

    public static void markAsKnown(String modFileName) {
        // Only removes the name from the pending list; it stays in the known set.
        newMods.remove(modFileName);
    }

    public static void clearNewMods() {
        newMods.clear();
    }

    public static int getNewModCount() {
        return newMods.size();
    }

    /**
     * Refreshes the scan (useful after installing new mods)
     */
    public static void refresh() {
        LOGGER.info("Refreshing mod scan...");
        scanModsFolder();
    }
}
