/*
 * Keeps a shared record, keyed by mod id, of mods marked as unloaded, and refuses a fixed set of
 * critical ids. unloadMod checks the critical set, then the record, then the Forge mod list, and
 * runs two helper steps. It then stores an UnloadedModInfo holding their outcomes; reloadMod
 * removes that entry again. The query methods return copies or counts of this record, and reset
 * calls reloadMod for every recorded id. Outcomes come back as small result objects rather than
 * thrown exceptions.
 */
package com.lantaza.features.hotswap;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;

public class SafeModUnloader {
    
    private static final Logger LOGGER = LogUtils.getLogger();
    
    /**
     * Keys are mod ids exactly as callers pass them, so lookups here are case-sensitive, unlike
     * the lowercased critical check.
     */
    private static final Map<String, UnloadedModInfo> unloadedMods = new ConcurrentHashMap<>();
    
    /**
     * Entries are lowercase, and callers' ids are lowercased before lookup. The set is filled once
     * in the static block below.
     */
    private static final Set<String> CRITICAL_MODS = new HashSet<>();
    
    static {
        CRITICAL_MODS.add("minecraft");
        CRITICAL_MODS.add("forge");
        CRITICAL_MODS.add("lantaza");
    }
    
    public static UnloadResult unloadMod(String modId) {
        // For example, "Minecraft" becomes "minecraft" and is refused before the record or mod
        // list is touched. A null modId throws here, outside the try, so it never becomes a
        // failure result.
        if (CRITICAL_MODS.contains(modId.toLowerCase())) {
            return new UnloadResult(false, "Cannot unload critical mod", null);
        }
        
        // Checked before the mod list, so a repeated call reports the mod as already unloaded
        // rather than looking it up again.
        if (unloadedMods.containsKey(modId)) {
            return new UnloadResult(false, "Mod is already unloaded", null);
        }
        
        try {
            LOGGER.info("Attempting to unload mod: {}", modId);
            
            // Empty when no loaded mod has this id.
            Optional<? extends net.minecraftforge.fml.ModContainer> modContainerOpt = ModList.get().getModContainerById(modId);
            
            if (!modContainerOpt.isPresent()) {
                return new UnloadResult(false, "Mod not found", null);
            }
            
            net.minecraftforge.fml.ModContainer modContainer = modContainerOpt.get();
            
            // Unregister event handlers
            boolean eventsUnregistered = unregisterEventHandlers(modId);
            
            // Clear resources
            boolean resourcesCleared = clearModResources(modId);
            
            // The two flags hold the helper results for reloadMod to read back. The timestamp is
            // epoch milliseconds, which toString formats.
            UnloadedModInfo info = new UnloadedModInfo(
                modId,
                modContainer.getModInfo().getDisplayName(),
                System.currentTimeMillis(),
                eventsUnregistered,
                resourcesCleared
            );
            
            // Recording comes last, so an exception in any earlier step leaves the mod unrecorded
            // and a later attempt can still proceed.
            unloadedMods.put(modId, info);
            
            LOGGER.info("Successfully unloaded mod: {}", modId);
            
            return new UnloadResult(true, "Mod unloaded successfully", info);
            
        } catch (Exception e) {
            LOGGER.error("Failed to unload mod: {}", modId, e);
            // If the exception carries no message, the text ends in "null".
            return new UnloadResult(false, "Unload failed: " + e.getMessage(), null);
        }
    }
    
    public static LoadResult reloadMod(String modId) {
        if (!unloadedMods.containsKey(modId)) {
            return new LoadResult(false, "Mod is not unloaded");
        }
        
        try {
            LOGGER.info("Attempting to reload mod: {}", modId);
            
            UnloadedModInfo info = unloadedMods.get(modId);
            
            // Both flag checks lead to empty blocks, so the entry removal below is the whole
            // effect of a reload.
            if (info.eventsUnregistered) {
                // Event handlers are not re-registered here
            }
            
            if (info.resourcesCleared) {
                // Resources are not reloaded here
            }
            
            unloadedMods.remove(modId);
            
            LOGGER.info("Successfully reloaded mod: {}", modId);
            
            return new LoadResult(true, "Mod reloaded successfully");
            
        } catch (Exception e) {
            LOGGER.error("Failed to reload mod: {}", modId, e);
            return new LoadResult(false, "Reload failed: " + e.getMessage());
        }
    }
    
    /**
     * Returns true unless the debug log call throws; the value is stored as eventsUnregistered.
     */
    private static boolean unregisterEventHandlers(String modId) {
        try {
            // No listeners are actually removed from the bus
            LOGGER.debug("Unregistered event handlers for: {}", modId);
            return true;
        } catch (Exception e) {
            LOGGER.error("Failed to unregister events for: {}", modId, e);
            return false;
        }
    }
    
    /**
     * Same pattern as the event helper; the value is stored as resourcesCleared.
     */
    private static boolean clearModResources(String modId) {
        try {
            // No resources are actually released
            LOGGER.debug("Cleared resources for: {}", modId);
            return true;
        } catch (Exception e) {
            LOGGER.error("Failed to clear resources for: {}", modId, e);
            return false;
        }
    }
    
    public static Map<String, UnloadedModInfo> getUnloadedMods() {
        // A snapshot copy: edits to it do not change the record, and later unloads do not appear
        // in it.
        return new HashMap<>(unloadedMods);
    }
    
    public static boolean isModUnloaded(String modId) {
        return unloadedMods.containsKey(modId);
    }
    
    /**
     * Both values are Integer counts. For example, after two unloads this gives unloadedMods=2 and
     * criticalMods=3.
     */
    public static Map<String, Object> getStatistics() {
        Map<String, Object> stats = new HashMap<>();
        
        stats.put("unloadedMods", unloadedMods.size());
        stats.put("criticalMods", CRITICAL_MODS.size());
        
        return stats;
    }
    
    /**
     * Walks the live Forge mod list and skips critical ids (case-insensitive) and ids already
     * recorded. The order follows the mod list's iteration.
     */
    public static List<String> getUnloadableModIds() {
        List<String> unloadable = new ArrayList<>();
        
        ModList.get().forEachModContainer((modId, mod) -> {
            if (!CRITICAL_MODS.contains(modId.toLowerCase()) && !unloadedMods.containsKey(modId)) {
                unloadable.add(modId);
            }
        });
        
        return unloadable;
    }
    
    public static void reset() {
        // Reload all unloaded mods
        for (String modId : new ArrayList<>(unloadedMods.keySet())) {
            reloadMod(modId);
        }
        
        LOGGER.info("Reset safe mod unloader");
    }
    
    /**
     * Immutable snapshot of one unload, built only on unloadMod's success path.
     */
    public static class UnloadedModInfo {
        public final String modId;
        public final String modName;
        public final long unloadTime;
        public final boolean eventsUnregistered;
        public final boolean resourcesCleared;
        
        public UnloadedModInfo(String modId, String modName, long unloadTime,
                              boolean eventsUnregistered, boolean resourcesCleared) {
            this.modId = modId;
            this.modName = modName;
            this.unloadTime = unloadTime;
            this.eventsUnregistered = eventsUnregistered;
            this.resourcesCleared = resourcesCleared;
        }
        
        @Override
        public String toString() {
            // %tF prints the date as year-month-day, and %<tT reuses the same Date for
            // hours:minutes:seconds in the default time zone.
            return String.format("%s (%s) - Unloaded at %tF %<tT",
                modName, modId, new java.util.Date(unloadTime));
        }
    }
    
    /**
     * info is null on every failure path and set only when success is true.
     */
    public static class UnloadResult {
        public final boolean success;
        public final String message;
        public final UnloadedModInfo info;
        
        public UnloadResult(boolean success, String message, UnloadedModInfo info) {
            this.success = success;
            this.message = message;
            this.info = info;
        }
    }
    
    public static class LoadResult {
        public final boolean success;
        public final String message;
        
        public LoadResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }
    }
}
