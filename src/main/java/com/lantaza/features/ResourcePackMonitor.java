/*
 * Keeps the names of the client's current resource packs in a list. The list is rebuilt on init()
 * and on each onResourceReload(), next to a reload counter and timestamp. The statistics and
 * lookup methods only read this shared static list and its per-name timing map, and reset()
 * empties both without rescanning.
 */
package com.lantaza.features;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.PackResources;

import org.slf4j.Logger;

/**
 * ResourcePackMonitor - Tracks loaded resource packs and reloads
 */
public class ResourcePackMonitor {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final List<String> loadedResourcePacks = new ArrayList<>();
    /**
     * Keyed by pack name, so when names repeat only the last value is kept.
     */
    private static final Map<String, Long> packLoadTimes = new HashMap<>();
    private static int totalReloads = 0;
    private static long lastReloadTime = 0;
    
    /**
     * Initialize the resource pack monitor
     */
    public static void init() {
        scanResourcePacks();
        LOGGER.info("Resource Pack Monitor initialized with {} packs", loadedResourcePacks.size());
    }
    
    /**
     * Scan loaded resource packs
     */
    public static void scanResourcePacks() {
        // Cleared first so each scan replaces the earlier contents rather than appending to them.
        loadedResourcePacks.clear();
        packLoadTimes.clear();
        
        Minecraft mc = Minecraft.m_91087_();
        // If m_91098_() is null, both collections stay empty after the clear.
        if (mc.m_91098_() != null) {
            for (PackResources pack : mc.m_91098_().m_7536_().toList()) {
                // The stored value is the milliseconds between this clock read and the one taken
                // after the name is recorded.
                long startTime = System.currentTimeMillis();
                String packName = pack.m_5542_();
                loadedResourcePacks.add(packName);
                packLoadTimes.put(packName, System.currentTimeMillis() - startTime);
            }
        }
    }
    
    /**
     * Update when resource reload happens
     */
    public static void onResourceReload() {
        totalReloads++;
        // The counter and timestamp are set before the rescan, so they update even when the rescan
        // finds no packs.
        lastReloadTime = System.currentTimeMillis();
        scanResourcePacks();
        
        LOGGER.info("Resource packs reloaded (Total: {})", totalReloads);
    }
    
    /**
     * Get resource pack statistics
     */
    public static Map<String, Object> getStatistics() {
        Map<String, Object> stats = new HashMap<>();
        stats.put("loadedResourcePacks", loadedResourcePacks.size());
        stats.put("totalReloads", totalReloads);
        stats.put("lastReloadTime", lastReloadTime);
        // A copy, so callers holding the map cannot change the live list.
        stats.put("packList", new ArrayList<>(loadedResourcePacks));
        return stats;
    }
    
    /**
     * Get slow loading resource packs
     */
    public static List<String> getSlowLoadingPacks() {
        List<String> slowPacks = new ArrayList<>();
        long SLOW_THRESHOLD = 1000; // 1 second
        
        for (Map.Entry<String, Long> entry : packLoadTimes.entrySet()) {
            // The comparison is strictly greater than 1000 ms, and entries come out as "name
            // (1234ms)" in map iteration order.
            if (entry.getValue() > SLOW_THRESHOLD) {
                slowPacks.add(entry.getKey() + " (" + entry.getValue() + "ms)");
            }
        }
        
        return slowPacks;
    }
    
    /**
     * Get list of loaded resource packs
     */
    public static List<String> getLoadedPacks() {
        return new ArrayList<>(loadedResourcePacks);
    }
    
    /**
     * Check if a resource pack is loaded
     */
    public static boolean hasResourcePack(String packName) {
        // A case-insensitive substring test: "faith" matches a pack named "Faithful 32x", and an
        // empty query matches any loaded pack.
        return loadedResourcePacks.stream()
            .anyMatch(pack -> pack.toLowerCase().contains(packName.toLowerCase()));
    }
    
    /**
     * Reset monitor
     */
    public static void reset() {
        loadedResourcePacks.clear();
        packLoadTimes.clear();
        // Counters are zeroed, and the list stays empty until the next scan.
        totalReloads = 0;
        lastReloadTime = 0;
        LOGGER.info("Resource pack monitor reset");
    }
}
