package com.lantaza.features.hotswap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;

/**
 * Keeps an enabled/locked flag per mod ID in memory and persists it to a JSON file. Toggling only
 * changes this bookkeeping, and callers read it through isModEnabled.
 */
public class ModStateManager {
    
    private static final Logger LOGGER = LogUtils.getLogger();
    
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Relative path, so it resolves against the process working directory.
     */
    private static final String STATE_FILE = "lantaza_hot_mod_states.json";
    
    private static final Map<String, ModState> modStates = new ConcurrentHashMap<>();
    
    /**
     * Entries are lower-case and are compared against the lower-cased mod ID, so "Forge" is also
     * protected.
     */
    private static final Set<String> PROTECTED_MODS = new HashSet<>();
    
    /**
     * A plain list, oldest first, capped at 1000 entries by toggleMod.
     */
    private static final List<ModToggleEvent> toggleHistory = new ArrayList<>();
    
    static {
        PROTECTED_MODS.add("minecraft");
        PROTECTED_MODS.add("forge");
        PROTECTED_MODS.add("lantaza");
    }
    
    public static void init() {
        LOGGER.info("Initializing Hot Mod Toggle system...");
        
        // Seeding from ModList must come before loadStates. Saved entries are applied only to IDs
        // already in the map, so saved mods that are no longer installed are dropped.
        ModList.get().forEachModContainer((modId, mod) -> {
            if (!modStates.containsKey(modId)) {
                modStates.put(modId, new ModState(modId, true, false));
            }
        });
        
        loadStates();
        
        LOGGER.info("Hot Mod Toggle system initialized with {} mods", modStates.size());
    }
    
    /**
     * Unknown IDs count as disabled.
     */
    public static boolean isModEnabled(String modId) {
        ModState state = modStates.get(modId);
        return state != null && state.enabled;
    }
    
    /**
     * modId must be non-null because toLowerCase is called on it. Unknown IDs return false here,
     * so toggleMod rejects them with the "protected or locked" message.
     */
    public static boolean canToggleMod(String modId) {
        if (PROTECTED_MODS.contains(modId.toLowerCase())) {
            return false; // Cannot disable protected mods
        }
        
        ModState state = modStates.get(modId);
        return state != null && !state.locked;
    }
    
    public static ToggleResult toggleMod(String modId, boolean enable) {
        if (!canToggleMod(modId)) {
            return new ToggleResult(false, "Mod is protected or locked");
        }
        
        ModState state = modStates.get(modId);
        if (state == null) {
            return new ToggleResult(false, "Mod not found");
        }
        
        // A toggle to the current value is reported as a failure, so no history entry or save
        // happens.
        if (state.enabled == enable) {
            return new ToggleResult(false, "Mod is already " + (enable ? "enabled" : "disabled"));
        }
        
        // Check for dependencies
        if (!enable) {
            List<String> dependents = getDependentMods(modId);
            if (!dependents.isEmpty()) {
                return new ToggleResult(false, "Cannot disable: Required by " + String.join(", ", dependents));
            }
        }
        
        // Check for missing dependencies
        if (enable) {
            List<String> missingDeps = getMissingDependencies(modId);
            if (!missingDeps.isEmpty()) {
                return new ToggleResult(false, "Cannot enable: Missing dependencies: " + String.join(", ", missingDeps));
            }
        }
        
        // Apply toggle
        state.enabled = enable;
        state.lastToggleTime = System.currentTimeMillis();
        
        ModToggleEvent event = new ModToggleEvent(modId, enable, System.currentTimeMillis(), "User action");
        toggleHistory.add(event);
        
        // Keep only last 1000 events
        if (toggleHistory.size() > 1000) {
            toggleHistory.remove(0);
        }
        
        saveStates();
        
        LOGGER.info("Mod {} {} successfully", modId, enable ? "enabled" : "disabled");
        
        return new ToggleResult(true, "Success");
    }
    
    public static List<String> getDependentMods(String modId) {
        List<String> dependents = new ArrayList<>();
        
        // Check which mods depend on this one
        ModList.get().forEachModContainer((id, mod) -> {
            if (isModEnabled(id)) {
                // Dependencies are not inspected; nothing is added
            }
        });
        
        return dependents;
    }
    
    public static List<String> getMissingDependencies(String modId) {
        List<String> missing = new ArrayList<>();
        
        // Dependencies are not inspected; the list is always empty
        
        return missing;
    }
    
    public static void lockMod(String modId, String reason) {
        ModState state = modStates.get(modId);
        if (state != null) {
            state.locked = true;
            state.lockReason = reason;
            LOGGER.info("Mod {} locked: {}", modId, reason);
        }
    }
    
    public static void unlockMod(String modId) {
        ModState state = modStates.get(modId);
        if (state != null) {
            state.locked = false;
            state.lockReason = null;
            LOGGER.info("Mod {} unlocked", modId);
        }
    }
    
    public static Map<String, ModState> getAllStates() {
        // Shallow copy: the map is new but the ModState objects are the live ones, so changing
        // their fields changes the manager's state.
        return new HashMap<>(modStates);
    }
    
    /**
     * limit must be non-negative; a negative value pushes start past size and subList throws.
     * Example: size 1000, limit 10 gives start 990 and entries 990..999, oldest first.
     */
    public static List<ModToggleEvent> getToggleHistory(int limit) {
        int size = toggleHistory.size();
        int start = Math.max(0, size - limit);
        return new ArrayList<>(toggleHistory.subList(start, size));
    }
    
    public static Map<String, Object> getStatistics() {
        Map<String, Object> stats = new HashMap<>();
        
        long enabledCount = modStates.values().stream().filter(s -> s.enabled).count();
        long disabledCount = modStates.values().stream().filter(s -> !s.enabled).count();
        long lockedCount = modStates.values().stream().filter(s -> s.locked).count();
        
        stats.put("totalMods", modStates.size());
        stats.put("enabledMods", enabledCount);
        stats.put("disabledMods", disabledCount);
        stats.put("lockedMods", lockedCount);
        // Counts the configured protected IDs, whether or not those mods are installed.
        stats.put("protectedMods", PROTECTED_MODS.size());
        stats.put("toggleEvents", toggleHistory.size());
        
        return stats;
    }
    
    /**
     * The whole ModState is written, including modId and lastToggleTime. IO errors are only
     * logged.
     */
    private static void saveStates() {
        try (Writer writer = new FileWriter(STATE_FILE)) {
            Map<String, Object> data = new HashMap<>();
            data.put("states", modStates);
            data.put("timestamp", System.currentTimeMillis());
            
            GSON.toJson(data, writer);
            LOGGER.debug("Saved mod states");
        } catch (IOException e) {
            LOGGER.error("Failed to save mod states", e);
        }
    }
    
    @SuppressWarnings("unchecked")
    private static void loadStates() {
        File file = new File(STATE_FILE);
        if (!file.exists()) {
            return;
        }
        
        try (Reader reader = new FileReader(file)) {
            // Gson's untyped parse yields maps, Boolean for true/false and Double for numbers.
            Map<String, Object> data = GSON.fromJson(reader, Map.class);
            if (data != null && data.containsKey("states")) {
                Map<String, Map<String, Object>> savedStates = (Map<String, Map<String, Object>>) data.get("states");
                
                for (Map.Entry<String, Map<String, Object>> entry : savedStates.entrySet()) {
                    String modId = entry.getKey();
                    Map<String, Object> stateData = entry.getValue();
                    
                    // Only enabled, locked and lockReason are restored; lastToggleTime keeps its
                    // construction time.
                    if (modStates.containsKey(modId)) {
                        ModState state = modStates.get(modId);
                        // A non-boolean value throws ClassCastException, which the
                        // RuntimeException catch logs. Entries applied before it stay applied, and
                        // the rest are skipped.
                        state.enabled = (Boolean) stateData.getOrDefault("enabled", true);
                        state.locked = (Boolean) stateData.getOrDefault("locked", false);
                        state.lockReason = (String) stateData.get("lockReason");
                    }
                }
                
                LOGGER.info("Loaded mod states from file");
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Failed to load mod states", e);
        }
    }
    
    /**
     * Protected mods keep their current flags. History is cleared and the file is rewritten.
     */
    public static void reset() {
        for (ModState state : modStates.values()) {
            if (!PROTECTED_MODS.contains(state.modId.toLowerCase())) {
                state.enabled = true;
                state.locked = false;
                state.lockReason = null;
            }
        }
        
        toggleHistory.clear();
        saveStates();
        
        LOGGER.info("Reset all mod states");
    }
    
    /**
     * Public mutable fields; lockReason is null whenever the mod is unlocked.
     */
    public static class ModState {
        public final String modId;
        public boolean enabled;
        public boolean locked;
        public String lockReason;
        public long lastToggleTime;
        
        public ModState(String modId, boolean enabled, boolean locked) {
            this.modId = modId;
            this.enabled = enabled;
            this.locked = locked;
            this.lastToggleTime = System.currentTimeMillis();
        }
    }
    
    public static class ModToggleEvent {
        public final String modId;
        public final boolean enabled;
        public final long timestamp;
        public final String reason;
        
        public ModToggleEvent(String modId, boolean enabled, long timestamp, String reason) {
            this.modId = modId;
            this.enabled = enabled;
            this.timestamp = timestamp;
            this.reason = reason;
        }
        
        @Override
        public String toString() {
            // %<tT reuses the same Date argument, printing ISO date then 24-hour time.
            return String.format("[%tF %<tT] %s %s - %s",
                new java.util.Date(timestamp), modId, enabled ? "enabled" : "disabled", reason);
        }
    }
    
    public static class ToggleResult {
        public final boolean success;
        public final String message;
        
        public ToggleResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }
    }
}
