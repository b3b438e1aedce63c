/*
 * Keeps named block positions in a static map keyed by the lower-cased name. After every change it
 * writes the whole map as pretty-printed JSON to a file in the working directory, and init reads
 * that file back. Positions come either from callers or from the current values of f_91074_ and
 * f_91073_, with coordinates floored to whole blocks. A separate last-death record is held only in
 * memory, while each death also adds a persisted entry. The query methods filter, sort, search and
 * measure distance over the map's values, and exportLocations writes a readable text copy.
 */
package com.lantaza.features;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * Quick teleport system for saving and restoring player locations
 */
public class QuickTeleportManager {
    private static final Logger LOGGER = LogUtils.getLogger();

    // Saved locations
    private static final Map<String, TeleportLocation> locations = new HashMap<>();
    /**
     * A relative path, so the file is created in the process's working directory.
     */
    private static final String LOCATIONS_FILE = "lantaza_teleport_locations.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // Death location
    private static TeleportLocation lastDeathLocation = null;

    public static class TeleportLocation {
        public final String name;
        /**
         * Whole block coordinates; the callers in this class floor them from the exact position.
         */
        public final int x, y, z;
        public final String dimension;
        public final String description;
        public final long timestamp;

        public TeleportLocation(String name, int x, int y, int z, String dimension, String description, long timestamp) {
            this.name = name;
            this.x = x;
            this.y = y;
            this.z = z;
            this.dimension = dimension;
            this.description = description;
            this.timestamp = timestamp;
        }

        public String getCoordinatesString() {
            return String.format("(%d, %d, %d)", x, y, z);
        }

        public String getTeleportCommand() {
            // Carries only the coordinates, not the dimension.
            return String.format("/tp @s %d %d %d", x, y, z);
        }

        @Override
        public String toString() {
            // %tF and %<tT both format the same Date, because %< reuses the previous argument,
            // giving the ISO date followed by the 24-hour time.
            return String.format("[%s] %s at %s in %s (saved: %tF %<tT)",
                    name, description, getCoordinatesString(), dimension, new Date(timestamp));
        }
    }

    public static void init() {
        // loadLocations adds to the map without clearing it, so calling init again merges the file
        // over the existing keys.
        loadLocations();
        LOGGER.info("Quick teleport manager initialized with {} locations", locations.size());
    }

    /**
     * Saves a location with a name
     */
    public static void saveLocation(String name, BlockPos pos, String dimension, String description) {
        TeleportLocation location = new TeleportLocation(
            name,
            pos.m_123341_(),
            pos.m_123342_(),
            pos.m_123343_(),
            dimension,
            description,
            System.currentTimeMillis()
        );

        // Lower-casing makes names case-insensitive: saving "Home" after "home" replaces the
        // earlier entry, while the stored name keeps the caller's spelling.
        locations.put(name.toLowerCase(), location);
        // Rewrites the file on every save so that disk matches memory after each change.
        saveLocations();

        LOGGER.info("Saved teleport location: {} at ({}, {}, {}) in {}",
            name, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), dimension);
    }

    /**
     * Saves current player position
     */
    public static void saveCurrentLocation(String name, String description) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            LOGGER.warn("Cannot save location: player or level is null");
            return;
        }

        Vec3 pos = mc.f_91074_.m_20182_();
        String dimension = mc.f_91073_.m_46472_().m_135782_().toString();

        saveLocation(
            name,
            new BlockPos((int) Math.floor(pos.f_82479_), (int) Math.floor(pos.f_82480_), (int) Math.floor(pos.f_82481_)),
            dimension,
            description
        );
    }

    /**
     * Saves death location
     */
    public static void saveDeathLocation() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            return;
        }

        Vec3 pos = mc.f_91074_.m_20182_();
        String dimension = mc.f_91073_.m_46472_().m_135782_().toString();

        // Kept only in memory, since saveLocations writes just the map. The persisted copy below
        // is stored under "death_" plus the current milliseconds, so each death adds a new entry
        // instead of replacing the last one.
        lastDeathLocation = new TeleportLocation(
            "LastDeath",
            (int) Math.floor(pos.f_82479_),
            (int) Math.floor(pos.f_82480_),
            (int) Math.floor(pos.f_82481_),
            dimension,
            "Last death location",
            System.currentTimeMillis()
        );

        // Also save as regular location
        saveLocation("death_" + System.currentTimeMillis(),
            new BlockPos((int) Math.floor(pos.f_82479_), (int) Math.floor(pos.f_82480_), (int) Math.floor(pos.f_82481_)),
            dimension,
            "Death location");

        LOGGER.info("Saved death location at ({}, {}, {}) in {}",
            (int) Math.floor(pos.f_82479_), (int) Math.floor(pos.f_82480_), (int) Math.floor(pos.f_82481_), dimension);
    }

    /**
     * Gets a saved location by name
     */
    public static TeleportLocation getLocation(String name) {
        // Lower-cases the query to match the keys that saveLocation writes.
        return locations.get(name.toLowerCase());
    }

    /**
     * Gets last death location
     */
    public static TeleportLocation getLastDeathLocation() {
        return lastDeathLocation;
    }

    /**
     * Deletes a saved location
     */
    public static boolean deleteLocation(String name) {
        // Writes the file only when something was removed; an unknown name returns false without a
        // write.
        if (locations.remove(name.toLowerCase()) != null) {
            saveLocations();
            LOGGER.info("Deleted teleport location: {}", name);
            return true;
        }
        return false;
    }

    /**
     * Gets all saved locations
     */
    public static List<TeleportLocation> getAllLocations() {
        return new ArrayList<>(locations.values());
    }

    /**
     * Gets locations filtered by dimension
     */
    public static List<TeleportLocation> getLocationsByDimension(String dimension) {
        // Exact, case-sensitive match on the dimension string. Stream.toList returns an
        // unmodifiable list.
        return locations.values().stream()
            .filter(loc -> loc.dimension.equals(dimension))
            .toList();
    }

    /**
     * Gets recent locations (last N locations)
     */
    public static List<TeleportLocation> getRecentLocations(int count) {
        // Sorts newest first by timestamp. limit throws IllegalArgumentException for a negative
        // count, and a count larger than the map returns everything.
        return locations.values().stream()
            .sorted((a, b) -> Long.compare(b.timestamp, a.timestamp))
            .limit(count)
            .toList();
    }

    /**
     * Searches locations by name or description
     */
    public static List<TeleportLocation> searchLocations(String query) {
        // Case-insensitive substring match on the name or the description; an empty query matches
        // every location.
        String lowerQuery = query.toLowerCase();
        return locations.values().stream()
            .filter(loc ->
                loc.name.toLowerCase().contains(lowerQuery) ||
                loc.description.toLowerCase().contains(lowerQuery)
            )
            .toList();
    }

    /**
     * Gets distance to a saved location
     */
    public static double getDistanceToLocation(String name) {
        // -1 signals that f_91074_ is null or that the name is unknown; a real distance is never
        // negative.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return -1;
        }

        TeleportLocation location = getLocation(name);
        if (location == null) {
            return -1;
        }

        Vec3 playerPos = mc.f_91074_.m_20182_();
        // Straight-line distance from the exact position to the stored integer coordinates,
        // ignoring the dimension. A location at (10, 64, 0) and a position of (13, 68, 0) give
        // 5.0.
        double dx = location.x - playerPos.f_82479_;
        double dy = location.y - playerPos.f_82480_;
        double dz = location.z - playerPos.f_82481_;

        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Gets nearest location in current dimension
     */
    public static TeleportLocation getNearestLocation() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            return null;
        }

        String currentDimension = mc.f_91073_.m_46472_().m_135782_().toString();
        List<TeleportLocation> dimensionLocations = getLocationsByDimension(currentDimension);

        if (dimensionLocations.isEmpty()) {
            return null;
        }

        Vec3 playerPos = mc.f_91074_.m_20182_();
        TeleportLocation nearest = null;
        double minDistance = Double.MAX_VALUE;

        // Strict less-than keeps the first of two equally near locations, and the map's iteration
        // order decides which one comes first.
        for (TeleportLocation loc : dimensionLocations) {
            double dx = loc.x - playerPos.f_82479_;
            double dy = loc.y - playerPos.f_82480_;
            double dz = loc.z - playerPos.f_82481_;
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

            if (distance < minDistance) {
                minDistance = distance;
                nearest = loc;
            }
        }

        return nearest;
    }

    /**
     * Saves locations to file
     */
    private static void saveLocations() {
        // FileWriter truncates the file, so each save replaces the whole content. A failure is
        // only logged, and the in-memory map stays as it is.
        try (Writer writer = new FileWriter(LOCATIONS_FILE)) {
            GSON.toJson(locations, writer);
            LOGGER.debug("Saved {} teleport locations", locations.size());
        } catch (IOException e) {
            LOGGER.error("Failed to save teleport locations", e);
        }
    }

    /**
     * Loads locations from file
     */
    private static void loadLocations() {
        File file = new File(LOCATIONS_FILE);
        if (!file.exists()) {
            return;
        }

        try (Reader reader = new FileReader(file)) {
            // Read untyped, so Gson yields nested maps with numbers as Double, hence the Number
            // casts below. Each field is read by the same name Gson wrote from TeleportLocation.
            Map<String, Object> loaded = GSON.fromJson(reader, Map.class);
            if (loaded != null) {
                for (Map.Entry<String, Object> entry : loaded.entrySet()) {
                    // Entries whose value is not a JSON object are skipped.
                    if (entry.getValue() instanceof Map) {
                        @SuppressWarnings("unchecked")
                        Map<String, Object> data = (Map<String, Object>) entry.getValue();
                        TeleportLocation loc = new TeleportLocation(
                            (String) data.get("name"),
                            ((Number) data.get("x")).intValue(),
                            ((Number) data.get("y")).intValue(),
                            ((Number) data.get("z")).intValue(),
                            (String) data.get("dimension"),
                            (String) data.get("description"),
                            ((Number) data.get("timestamp")).longValue()
                        );
                        // The file's key is used as is; keys written by this class come from
                        // lower-cased names.
                        locations.put(entry.getKey(), loc);
                    }
                }
                LOGGER.info("Loaded {} teleport locations", locations.size());
            }
        } catch (IOException e) {
            LOGGER.error("Failed to load teleport locations", e);
        }
    }

    /**
     * Gets statistics about saved locations
     */
    public static Map<String, Object> getStatistics() {
        Map<String, Object> stats = new HashMap<>();
        stats.put("totalLocations", locations.size());
        stats.put("hasDeathLocation", lastDeathLocation != null);

        Map<String, Long> dimensionCounts = new HashMap<>();
        for (TeleportLocation loc : locations.values()) {
            // merge starts each dimension at 1 and adds 1 for each further location.
            dimensionCounts.merge(loc.dimension, 1L, Long::sum);
        }
        stats.put("locationsByDimension", dimensionCounts);

        return stats;
    }

    /**
     * Exports locations to text file for backup
     */
    public static void exportLocations(String filename) {
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(filename))) {
            // Writes a header line and a blank line, then one toString line per location in the
            // map's iteration order.
            writer.write("=== LantaZa Teleport Locations Export ===\n\n");
            for (TeleportLocation loc : getAllLocations()) {
                writer.write(loc.toString());
                writer.newLine();
            }
            LOGGER.info("Exported teleport locations to {}", filename);
        } catch (IOException e) {
            LOGGER.error("Failed to export teleport locations", e);
        }
    }

    public static void shutdown() {
        // Writes the current map once more; every change made through this class was already saved
        // when it happened.
        saveLocations();
        LOGGER.info("Teleport locations saved on shutdown");
    }
}
