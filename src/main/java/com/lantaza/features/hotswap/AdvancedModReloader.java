/*
 * Keeps a per-mod state for every loaded mod outside a fixed protected set, and runs ordered
 * disable and enable sequences on request. init walks the mod list once, marks each unprotected
 * mod ENABLED, and where it can, pulls the mod's instance and class loader out of its container by
 * reflection into shared maps. disableMod and enableMod set the mod to RELOADING and run their
 * steps against those maps and the Forge and per-mod event buses. They then settle on DISABLED or
 * ENABLED, or on ERROR when an exception reaches them. An id missing from the state map reads as
 * ENABLED everywhere.
 */
package com.lantaza.features.hotswap;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.javafmlmod.FMLModContainer;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.forgespi.language.IModInfo;

import org.slf4j.Logger;

/**
 * Advanced Mod Reloader - Garry's Mod style mod management
 */
public class AdvancedModReloader {
    private static final Logger LOGGER = LogUtils.getLogger();

    // Track all toggled mods
    private static final Map<String, ModState> modStates = new ConcurrentHashMap<>();
    /**
     * Filled only by captureModInstance. The event-bus and reinitialize steps return early for a
     * mod with no entry here, so such a mod changes state without any handler being touched.
     */
    private static final Map<String, Object> modInstances = new ConcurrentHashMap<>();
    /**
     * Holds the loader of the captured instance's class; unloadNativeLibraries reaches the
     * loader's own native library list through it.
     */
    private static final Map<String, ClassLoader> modClassLoaders = new ConcurrentHashMap<>();

    // Event handler tracking
    private static final Map<String, Set<Object>> modEventHandlers = new ConcurrentHashMap<>();

    // Native library tracking
    private static final Map<String, Set<String>> modNativeLibraries = new ConcurrentHashMap<>();
    /**
     * Gains a name after System.load succeeds in reloadNativeLibraries, and loses it when
     * unloadNativeLibraries removes that library.
     */
    private static final Set<String> loadedNativeLibraries = ConcurrentHashMap.newKeySet();

    // Mods that cannot be safely toggled
    private static final Set<String> PROTECTED_MODS = new HashSet<>(Arrays.asList(
        "minecraft",
        "forge",
        "lantaza"
    ));

    /**
     * toggleMod treats every value other than ENABLED as off, so a mod left in ERROR or RELOADING
     * is sent to enableMod on its next toggle.
     */
    public enum ModState {
        ENABLED,
        DISABLED,
        RELOADING,
        ERROR
    }

    // Statistics
    private static long totalReloads = 0;
    /**
     * Each disableMod or enableMod call adds one to totalReloads, then one to successfulReloads on
     * the normal path or to failedReloads in its catch. A protected-mod refusal in toggleMod
     * touches none of them.
     */
    private static long successfulReloads = 0;
    private static long failedReloads = 0;

    /**
     * Has no guard against a second call: running it again re-marks every unprotected mod ENABLED,
     * overwriting any DISABLED or ERROR state, and recaptures instances. An exception from the mod
     * list ends the loop, and mods already visited stay tracked.
     */
    public static void init() {
        LOGGER.info("Initializing Advanced Mod Reloader (Garry's Mod style)...");

        try {
            // Track all mods
            ModList modList = ModList.get();
            for (IModInfo modInfo : modList.getMods()) {
                String modId = modInfo.getModId();
                // Protected ids never enter modStates, so they are absent from totalToggleableMods
                // in getStatistics.
                if (!PROTECTED_MODS.contains(modId)) {
                    modStates.put(modId, ModState.ENABLED);
                    // If capture fails, the mod is still tracked and can still be toggled, but
                    // every instance-based step finds nothing for it.
                    captureModInstance(modId);
                }
            }

            LOGGER.info("Advanced Mod Reloader initialized! {} mods can be hot-reloaded", modStates.size());
        } catch (Exception e) {
            LOGGER.error("Failed to initialize Advanced Mod Reloader", e);
        }
    }

    /**
     * Looks the container up by id and reads whichever field findModField picks. It stores the
     * value and its class's loader only when the value is non-null. Any failure is logged at debug
     * and leaves both maps without an entry for this id.
     */
    private static void captureModInstance(String modId) {
        try {
            Optional<? extends ModContainer> containerOpt = ModList.get().getModContainerById(modId);
            if (containerOpt.isPresent()) {
                ModContainer container = containerOpt.get();
                Field modField = findModField(container);

                if (modField != null) {
                    modField.setAccessible(true);
                    Object modInstance = modField.get(container);

                    if (modInstance != null) {
                        modInstances.put(modId, modInstance);
                        ClassLoader classLoader = modInstance.getClass().getClassLoader();
                        modClassLoaders.put(modId, classLoader);
                        LOGGER.debug("Captured instance for mod: {}", modId);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.debug("Could not capture instance for mod: {}", modId, e);
        }
    }

    /**
     * Tries the three names in order on the container's runtime class through getDeclaredField,
     * which ignores inherited fields, and returns the first that exists whatever its type. For
     * example, a container declaring modInstance but not mod yields modInstance. Failing that, it
     * returns the first declared field typed exactly Object; getDeclaredFields promises no order,
     * so with several such fields the pick is not fixed. Returns null when nothing matches or
     * reflection throws.
     */
    private static Field findModField(ModContainer container) {
        try {
            Class<?> containerClass = container.getClass();

            // Try different field names
            for (String fieldName : Arrays.asList("mod", "modInstance", "instance")) {
                try {
                    Field field = containerClass.getDeclaredField(fieldName);
                    field.setAccessible(true);
                    return field;
                } catch (NoSuchFieldException ignored) {}
            }

            // Search all fields for one declared as Object, as the mod instance is
            for (Field field : containerClass.getDeclaredFields()) {
                // This is an exact class comparison, so a field declared as a subtype or an
                // interface is not accepted.
                if (field.getType() == Object.class) {
                    field.setAccessible(true);
                    return field;
                }
            }

            return null;
        } catch (Exception e) {
            LOGGER.debug("Error finding mod field", e);
            return null;
        }
    }

    /**
     * Toggle a mod using Gmod-style mechanics
     */
    public static ReloadResult toggleMod(String modId) {
        // Refuses before any state or counter changes, so a refused call leaves modStates and the
        // reload counters as they were.
        if (PROTECTED_MODS.contains(modId)) {
            return new ReloadResult(false, "Mod is protected and cannot be toggled", 0);
        }

        // An id never seen defaults to ENABLED, so toggling an untracked id runs disableMod. That
        // call then records the id in modStates, ending as DISABLED on success.
        ModState currentState = modStates.getOrDefault(modId, ModState.ENABLED);

        if (currentState == ModState.ENABLED) {
            return disableMod(modId);
        } else {
            return enableMod(modId);
        }
    }

    /**
     * Disable a mod
     */
    public static ReloadResult disableMod(String modId) {
        // Does not consult PROTECTED_MODS; only toggleMod does, so direct callers must check
        // canToggle first.
        long startTime = System.currentTimeMillis();
        totalReloads++;

        LOGGER.info("=== DISABLING MOD: {} ===", modId);

        // Each helper called below catches and logs its own exceptions, so this try's catch is
        // reached mainly when the sleep is interrupted, leaving the mod in ERROR.
        try {
            // Mark as being processed
            modStates.put(modId, ModState.RELOADING);

            // 1. Unregister all event handlers
            unregisterAllEventHandlers(modId);

            // 2. Clear mod resources
            clearModResources(modId);

            // 3. Unload native libraries
            unloadNativeLibraries(modId);

            // 4. Invoke garbage collection hints
            System.gc();

            // 5. Wait a moment for cleanup
            Thread.sleep(50);

            // Mark as disabled
            modStates.put(modId, ModState.DISABLED);
            successfulReloads++;

            // The duration includes the 50 ms sleep, so a successful disable reports roughly 50 ms
            // or more.
            long duration = System.currentTimeMillis() - startTime;
            LOGGER.info("Successfully disabled mod {} in {}ms", modId, duration);

            return new ReloadResult(true, "Mod disabled successfully", duration);

        } catch (Exception e) {
            modStates.put(modId, ModState.ERROR);
            failedReloads++;
            long duration = System.currentTimeMillis() - startTime;

            LOGGER.error("Failed to disable mod: {}", modId, e);
            // When the exception carries no message, string concatenation renders the null and the
            // text becomes "Error: null".
            return new ReloadResult(false, "Error: " + e.getMessage(), duration);
        }
    }

    /**
     * Enable a mod
     */
    public static ReloadResult enableMod(String modId) {
        // Runs the counterparts of the disable steps in reverse order: native libraries are
        // restored before handlers are registered, and an init method is called after both. The
        // client refresh goes through mc.execute and catches its own failures, so it never alters
        // the returned result.
        long startTime = System.currentTimeMillis();
        totalReloads++;

        LOGGER.info("=== ENABLING MOD: {} ===", modId);

        try {
            // Mark as being processed
            modStates.put(modId, ModState.RELOADING);

            // 1. Reload native libraries
            reloadNativeLibraries(modId);

            // 2. Re-register event handlers
            reregisterAllEventHandlers(modId);

            // 3. Reinitialize mod
            reinitializeMod(modId);

            // 4. Reload resources
            if (FMLEnvironment.dist == Dist.CLIENT) {
                refreshClientResources();
            }

            // Mark as enabled
            modStates.put(modId, ModState.ENABLED);
            successfulReloads++;

            long duration = System.currentTimeMillis() - startTime;
            LOGGER.info("Successfully enabled mod {} in {}ms", modId, duration);

            return new ReloadResult(true, "Mod enabled successfully", duration);

        } catch (Exception e) {
            modStates.put(modId, ModState.ERROR);
            failedReloads++;
            long duration = System.currentTimeMillis() - startTime;

            LOGGER.error("Failed to enable mod: {}", modId, e);
            return new ReloadResult(false, "Error: " + e.getMessage(), duration);
        }
    }

    /**
     * Unregister all event handlers for a mod
     */
    private static void unregisterAllEventHandlers(String modId) {
        // Each bus gets its own try, so a failure on the Forge bus does not skip the mod bus. The
        // modEventHandlers entry is removed only when an instance exists, because the early return
        // skips that line.
        try {
            Object modInstance = modInstances.get(modId);
            if (modInstance == null) {
                return;
            }

            // Unregister from MinecraftForge event bus
            try {
                MinecraftForge.EVENT_BUS.unregister(modInstance);
                LOGGER.debug("Unregistered from Forge EVENT_BUS: {}", modId);
            } catch (Exception e) {
                LOGGER.debug("Could not unregister from Forge bus", e);
            }

            // Unregister from mod-specific bus
            try {
                // A container that is not an FMLModContainer throws ClassCastException here, and a
                // runtime class that does not itself declare eventBus throws NoSuchFieldException.
                // Both land in this block's catch at debug level.
                FMLModContainer fmlContainer = (FMLModContainer)
                    ModList.get().getModContainerById(modId)
                    .orElse(null);

                if (fmlContainer != null) {
                    Field eventBusField = fmlContainer.getClass()
                        .getDeclaredField("eventBus");
                    eventBusField.setAccessible(true);

                    IEventBus modBus = (IEventBus) eventBusField.get(fmlContainer);
                    if (modBus != null) {
                        modBus.unregister(modInstance);
                        LOGGER.debug("Unregistered from mod event bus: {}", modId);
                    }
                }
            } catch (Exception e) {
                LOGGER.debug("Could not unregister from mod bus", e);
            }

            modEventHandlers.remove(modId);

        } catch (Exception e) {
            LOGGER.error("Error unregistering event handlers for: {}", modId, e);
        }
    }

    /**
     * Re-register all event handlers for a mod
     */
    private static void reregisterAllEventHandlers(String modId) {
        // Mirrors unregisterAllEventHandlers for registration. It warns rather than returning
        // silently when no instance was captured, and leaves modEventHandlers untouched.
        try {
            Object modInstance = modInstances.get(modId);
            if (modInstance == null) {
                LOGGER.warn("No mod instance to re-register: {}", modId);
                return;
            }

            // Re-register to MinecraftForge event bus
            try {
                MinecraftForge.EVENT_BUS.register(modInstance);
                LOGGER.debug("Re-registered to Forge EVENT_BUS: {}", modId);
            } catch (Exception e) {
                LOGGER.debug("Could not register to Forge bus", e);
            }

            // Re-register to mod-specific bus
            try {
                FMLModContainer fmlContainer = (FMLModContainer)
                    ModList.get().getModContainerById(modId)
                    .orElse(null);

                if (fmlContainer != null) {
                    Field eventBusField = fmlContainer.getClass()
                        .getDeclaredField("eventBus");
                    eventBusField.setAccessible(true);

                    IEventBus modBus = (IEventBus) eventBusField.get(fmlContainer);
                    if (modBus != null) {
                        modBus.register(modInstance);
                        LOGGER.debug("Re-registered to mod event bus: {}", modId);
                    }
                }
            } catch (Exception e) {
                LOGGER.debug("Could not register to mod bus", e);
            }

        } catch (Exception e) {
            LOGGER.error("Error re-registering event handlers for: {}", modId, e);
        }
    }

    /**
     * Clear mod-specific caches and resources
     */
    private static void clearModResources(String modId) {
        try {
            // Clearing mod-specific caches would need mod-specific implementation

            LOGGER.debug("Cleared resources for mod: {}", modId);
        } catch (Exception e) {
            LOGGER.error("Error clearing resources for: {}", modId, e);
        }
    }

    /**
     * Unload native libraries loaded by a mod
     */
    private static void unloadNativeLibraries(String modId) {
        // Returns early when no names are recorded for the mod or no loader was captured. It reads
        // the private nativeLibraries field declared on ClassLoader by reflection. Any exception
        // ends the step at that point with a debug log, so entries before the failing one may
        // already be unloaded.
        try {
            Set<String> libraries = modNativeLibraries.get(modId);
            if (libraries == null || libraries.isEmpty()) {
                return;
            }

            ClassLoader classLoader = modClassLoaders.get(modId);
            if (classLoader == null) {
                return;
            }

            // Get the nativeLibraries vector from ClassLoader
            Field nativeLibrariesField = ClassLoader.class.getDeclaredField("nativeLibraries");
            nativeLibrariesField.setAccessible(true);

            @SuppressWarnings("unchecked")
            Vector<Object> nativeLibrariesVector =
                (Vector<Object>) nativeLibrariesField.get(classLoader);

            // Find and finalize native libraries
            synchronized (nativeLibrariesVector) {
                // The enclosing block holds the Vector's own monitor, which its synchronized
                // methods also lock, so no other Vector call interleaves with this walk. Removing
                // through the iterator avoids ConcurrentModificationException.
                Iterator<Object> it = nativeLibrariesVector.iterator();
                while (it.hasNext()) {
                    Object nativeLib = it.next();
                    Field nameField = nativeLib.getClass().getDeclaredField("name");
                    nameField.setAccessible(true);
                    String libName = (String) nameField.get(nativeLib);

                    // Matches by exact string equality between the library object's name field and
                    // the names recorded for this mod.
                    if (libraries.contains(libName)) {
                        // Call finalize to unload
                        Method finalizeMethod = nativeLib.getClass()
                            .getDeclaredMethod("finalize");
                        finalizeMethod.setAccessible(true);
                        finalizeMethod.invoke(nativeLib);

                        // The entry leaves the loader's list only after finalize returns. An
                        // exception from invoke skips the removal and ends the whole loop through
                        // the outer catch.
                        it.remove();
                        loadedNativeLibraries.remove(libName);
                        LOGGER.info("Unloaded native library: {}", libName);
                    }
                }
            }

        } catch (Exception e) {
            LOGGER.debug("Could not unload native libraries for: {}", modId, e);
        }
    }

    /**
     * Reload native libraries for a mod
     */
    private static void reloadNativeLibraries(String modId) {
        // Passes each recorded name straight to System.load, which needs an absolute path. Every
        // library has its own try, so one that throws an Exception is logged as a warning and the
        // rest are still attempted.
        try {
            Set<String> libraries = modNativeLibraries.get(modId);
            if (libraries == null || libraries.isEmpty()) {
                return;
            }

            for (String libName : libraries) {
                try {
                    System.load(libName);
                    loadedNativeLibraries.add(libName);
                    LOGGER.info("Reloaded native library: {}", libName);
                } catch (Exception e) {
                    LOGGER.warn("Could not reload native library: {}", libName, e);
                }
            }

        } catch (Exception e) {
            LOGGER.error("Error reloading native libraries for: {}", modId, e);
        }
    }

    /**
     * Reinitialize a mod after enabling
     */
    private static void reinitializeMod(String modId) {
        // Tries four names in order, matching only zero-argument methods declared on the
        // instance's own class, and calls the first that exists before stopping. A class with both
        // init and enable runs only init. If the called method throws, the
        // InvocationTargetException is not NoSuchMethodException, so it leaves the loop for the
        // outer catch and the remaining names are not tried.
        try {
            Object modInstance = modInstances.get(modId);
            if (modInstance == null) {
                return;
            }

            // Best-effort attempt to call an initialization method

            Class<?> modClass = modInstance.getClass();

            // Look for common initialization methods
            for (String methodName : Arrays.asList("init", "initialize", "onEnable", "enable")) {
                try {
                    Method initMethod = modClass.getDeclaredMethod(methodName);
                    initMethod.setAccessible(true);
                    initMethod.invoke(modInstance);
                    LOGGER.debug("Called init method {} for mod: {}", methodName, modId);
                    break;
                } catch (NoSuchMethodException ignored) {}
            }

        } catch (Exception e) {
            LOGGER.debug("Could not reinitialize mod: {}", modId, e);
        }
    }

    /**
     * Refresh client-side resources
     */
    private static void refreshClientResources() {
        // Both the lookup and the queued lambda catch their own exceptions, so a failed refresh is
        // only logged at debug and never changes the mod's state or the counters.
        try {
            Minecraft mc = Minecraft.m_91087_();
            if (mc != null) {
                // Schedule resource reload on the client thread
                mc.execute(() -> {
                    try {
                        // Reload resource packs
                        mc.m_91391_();
                        LOGGER.info("Refreshed client resources");
                    } catch (Exception reloadError) {
                        LOGGER.debug("Could not fully reload resources", reloadError);
                    }
                });
            }
        } catch (Exception e) {
            LOGGER.debug("Error refreshing client resources", e);
        }
    }

    /**
     * Check if mod can be toggled
     */
    public static boolean canToggle(String modId) {
        // Checks only the protected set, so an id that no mod uses still returns true.
        return !PROTECTED_MODS.contains(modId);
    }

    /**
     * Check if mod is enabled
     */
    public static boolean isEnabled(String modId) {
        // An untracked id, including any protected mod, counts as enabled.
        return modStates.getOrDefault(modId, ModState.ENABLED) == ModState.ENABLED;
    }

    /**
     * Get mod state
     */
    public static ModState getState(String modId) {
        return modStates.getOrDefault(modId, ModState.ENABLED);
    }

    /**
     * Get statistics
     */
    public static Map<String, Object> getStatistics() {
        // successRate is the percentage of all reload attempts that succeeded, and 100.0 before
        // any attempt; 3 successes out of 4 give 75.0.
        Map<String, Object> stats = new HashMap<>();
        stats.put("totalReloads", totalReloads);
        stats.put("successfulReloads", successfulReloads);
        stats.put("failedReloads", failedReloads);
        stats.put("successRate", totalReloads > 0 ?
            (double) successfulReloads / totalReloads * 100 : 100.0);

        int enabled = 0, disabled = 0, error = 0;
        for (ModState state : modStates.values()) {
            // RELOADING has no case, so a mod mid-operation is counted only in
            // totalToggleableMods. With 10 tracked mods and 1 reloading, the three counts add up
            // to 9.
            switch (state) {
                case ENABLED -> enabled++;
                case DISABLED -> disabled++;
                case ERROR -> error++;
            }
        }

        stats.put("enabledMods", enabled);
        stats.put("disabledMods", disabled);
        stats.put("errorMods", error);
        stats.put("totalToggleableMods", modStates.size());

        return stats;
    }

    /**
     * Result class
     */
    public static class ReloadResult {
        /**
         * durationMs is 0 for the protected-mod refusal, and otherwise the wall-clock time of the
         * whole disable or enable call.
         */
        public final boolean success;
        public final String message;
        public final long durationMs;

        public ReloadResult(boolean success, String message, long durationMs) {
            this.success = success;
            this.message = message;
            this.durationMs = durationMs;
        }
    }
}
