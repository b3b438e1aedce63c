/*
 * Checks and carries out requests to switch a mod on or off. It calls ModStateManager to test and
 * change the mod's recorded state and SafeModUnloader to unload or reload it, while keeping
 * counters and a safe-mode latch. init must run first; until then, and after shutdown, both toggle
 * methods return a failed result without acting. Every request passes through toggleModInternal:
 * core-id check, safe mode, canToggleMod, a current-state check, the state change, then enableMod
 * or disableMod, whose failure undoes the state change. Three counted failures with no successful
 * toggle between them switch safe mode on until disableSafeMode.
 */
package com.lantaza.features.hotswap;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;

/**
 * Hot Mod Toggle Engine - Enables/disables mods through ModStateManager
 */
public class HotModToggleEngine {
    private static final Logger LOGGER = LogUtils.getLogger();

    private static boolean initialized = false;
    /**
     * A single worker, so toggles submitted through toggleModAsync run one at a time in submission
     * order. init replaces it after shutdown.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    // Safety tracking
    private static boolean safeMode = false;
    /**
     * Reset only by a successful enable or disable operation or by disableSafeMode. Refusals and
     * already-in-state results leave it unchanged.
     */
    private static int consecutiveFailures = 0;
    private static final int MAX_FAILURES = 3;

    // Statistics
    private static long totalToggles = 0;
    /**
     * Core-id, safe-mode and canToggle refusals count as failed, while an already-in-state request
     * counts only in totalToggles. For example, 5 requests with 3 successes, 1 refusal and 1
     * already-in-state give 3 successful and 1 failed, a success rate of 60.0.
     */
    private static long successfulToggles = 0;
    private static long failedToggles = 0;

    /**
     * On failure, initialized stays false and the cause is rethrown wrapped, so a later init can
     * retry. A second call after success only warns.
     */
    public static void init() {
        if (initialized) {
            LOGGER.warn("Hot Mod Toggle Engine already initialized");
            return;
        }

        LOGGER.info("Initializing Hot Mod Toggle Engine...");

        try {
            // Initialize mod state manager
            ModStateManager.init();
            if (executor.isShutdown()) {
                executor = Executors.newSingleThreadExecutor();
            }

            initialized = true;
            LOGGER.info("Hot Mod Toggle Engine initialized successfully!");
        } catch (Exception e) {
            LOGGER.error("Failed to initialize Hot Mod Toggle Engine", e);
            throw new RuntimeException("Hot Mod Toggle initialization failed", e);
        }
    }

    /**
     * Toggle a mod on or off asynchronously
     * @param modId The mod to toggle
     * @param enable true to enable, false to disable
     * @return future completing with the ToggleOperationResult
     */
    public static CompletableFuture<ToggleOperationResult> toggleModAsync(String modId, boolean enable) {
        // The initialized check runs on the caller's thread at submission, and toggleModInternal
        // does not recheck it. A task queued before shutdown therefore still runs, since
        // ExecutorService.shutdown lets submitted tasks finish.
        if (!initialized) {
            return CompletableFuture.completedFuture(
                new ToggleOperationResult(false, "Engine not initialized", null, 0)
            );
        }

        return CompletableFuture.supplyAsync(() -> {
            return toggleModInternal(modId, enable);
        }, executor);
    }

    /**
     * Runs on the calling thread rather than through executor, so it is not serialized with queued
     * async toggles.
     */
    public static ToggleOperationResult toggleMod(String modId, boolean enable) {
        if (!initialized) {
            return new ToggleOperationResult(false, "Engine not initialized", null, 0);
        }

        return toggleModInternal(modId, enable);
    }

    /**
     * Checks run in a fixed order and the first that fails decides the result. The operation
     * object is attached only when enableMod or disableMod actually ran, and is null otherwise.
     */
    private static ToggleOperationResult toggleModInternal(String modId, boolean enable) {
        long startTime = System.currentTimeMillis();
        totalToggles++;

        try {
            // A null modId passes this log call but throws at the equals test below, ending in the
            // catch as a failed result.
            LOGGER.info("Hot-toggling mod {}: {}", modId, enable ? "ENABLE" : "DISABLE");

            // Pre-flight safety checks
            if (modId.equals("lantaza") || modId.equals("forge") || modId.equals("minecraft")) {
                // The condition above lists the same three ids as PROTECTED_MODS in
                // AdvancedModReloader, written out separately, so changing one list does not
                // change the other.
                failedToggles++;
                return new ToggleOperationResult(false, "Cannot toggle core mod: " + modId, null,
                    System.currentTimeMillis() - startTime);
            }

            // This refusal, like the core-id one, adds to failedToggles but not to
            // consecutiveFailures.
            if (safeMode) {
                failedToggles++;
                return new ToggleOperationResult(false, "Safe mode is active", null,
                    System.currentTimeMillis() - startTime);
            }

            // Check if safe to toggle
            if (!ModStateManager.canToggleMod(modId)) {
                failedToggles++;
                return new ToggleOperationResult(false, "Mod cannot be toggled safely", null,
                    System.currentTimeMillis() - startTime);
            }

            // Check current state
            boolean currentState = ModStateManager.isModEnabled(modId);
            // Returns success without raising successfulToggles or resetting consecutiveFailures.
            if (currentState == enable) {
                return new ToggleOperationResult(true, "Mod already in desired state", null,
                    System.currentTimeMillis() - startTime);
            }

            // Perform toggle operation through ModStateManager
            ModStateManager.ToggleResult stateResult = ModStateManager.toggleMod(modId, enable);

            // A refused state change counts toward safe mode, unlike the earlier refusals.
            if (!stateResult.success) {
                failedToggles++;
                consecutiveFailures++;
                checkSafeMode();
                return new ToggleOperationResult(false, stateResult.message, null,
                    System.currentTimeMillis() - startTime);
            }

            ToggleOperation operation;
            if (enable) {
                operation = enableMod(modId);
            } else {
                operation = disableMod(modId);
            }

            // Update statistics
            if (operation.success) {
                successfulToggles++;
                consecutiveFailures = 0; // Reset on success
                LOGGER.info("Successfully hot-toggled mod: {}", modId);
            } else {
                // Asks ModStateManager for the opposite state, so the change requested above is
                // undone before the failure is counted.
                ModStateManager.toggleMod(modId, !enable); // Roll back the state change
                failedToggles++;
                consecutiveFailures++;
                checkSafeMode();
                LOGGER.warn("Failed to hot-toggle mod: {} - {}", modId, operation.message);
            }

            long duration = System.currentTimeMillis() - startTime;
            return new ToggleOperationResult(operation.success, operation.message, operation, duration);

        } catch (Exception e) {
            // Exceptions from the checks or the ModStateManager calls land here and count toward
            // safe mode like any other failure.
            failedToggles++;
            consecutiveFailures++;
            checkSafeMode();

            LOGGER.error("Exception during hot-toggle for mod: {}", modId, e);
            return new ToggleOperationResult(false, "Exception: " + e.getMessage(), null,
                System.currentTimeMillis() - startTime);
        }
    }

    /**
     * Does real work only when SafeModUnloader reports the mod unloaded. Otherwise it succeeds
     * after recording two labels, and stepsCompleted lists just those.
     */
    private static ToggleOperation enableMod(String modId) {
        ToggleOperation op = new ToggleOperation(modId, true, System.currentTimeMillis());

        try {
            LOGGER.warn("Hot-reload enable is experimental and may cause instability");

            // If mod was unloaded, try to reload it
            if (SafeModUnloader.isModUnloaded(modId)) {
                SafeModUnloader.LoadResult result = SafeModUnloader.reloadMod(modId);
                if (!result.success) {
                    op.complete(false, "Failed to reload mod: " + result.message);
                    return op;
                }
                op.stepsCompleted.add("Reloaded mod from unloaded state");
            }

            // Remaining steps are only recorded, not performed
            op.stepsCompleted.add("Re-registered event handlers (simulated)");
            op.stepsCompleted.add("Restored mod functionality (simulated)");

            LOGGER.warn("⚠ Mod enabled in state manager only - full reload may require restart");
            op.complete(true, "Mod state updated (restart recommended)");
        } catch (Exception e) {
            LOGGER.error("Error enabling mod: {}", modId, e);
            op.complete(false, "Enable failed: " + e.getMessage());
        }

        return op;
    }

    /**
     * A refused unload fails the operation, which makes toggleModInternal roll the state change
     * back. On success, only labels are added to stepsCompleted.
     */
    private static ToggleOperation disableMod(String modId) {
        ToggleOperation op = new ToggleOperation(modId, false, System.currentTimeMillis());

        try {
            LOGGER.warn("Hot-reload disable is experimental and may cause instability");

            SafeModUnloader.UnloadResult result = SafeModUnloader.unloadMod(modId);

            if (!result.success) {
                op.complete(false, "Failed to unload mod: " + result.message);
                return op;
            }

            op.stepsCompleted.add("Unloaded mod safely (simulated)");
            op.stepsCompleted.add("Unregistered event handlers (simulated)");
            op.stepsCompleted.add("Cleared mod resources (simulated)");

            LOGGER.warn("⚠ Mod disabled in state manager only - some resources may persist");
            op.complete(true, "Mod state updated (restart recommended)");
        } catch (Exception e) {
            LOGGER.error("Error disabling mod: {}", modId, e);
            op.complete(false, "Disable failed: " + e.getMessage());
        }

        return op;
    }

    /**
     * With MAX_FAILURES at 3, the third failure in a row switches safe mode on. The !safeMode test
     * makes it log only on that transition, not on later failures.
     */
    private static void checkSafeMode() {
        if (consecutiveFailures >= MAX_FAILURES && !safeMode) {
            safeMode = true;
            LOGGER.error("SAFE MODE ACTIVATED: {} consecutive failures detected", consecutiveFailures);
        }
    }

    /**
     * Force enable safe mode
     */
    public static void enableSafeMode() {
        safeMode = true;
        LOGGER.info("Safe mode manually enabled");
    }

    /**
     * Disable safe mode
     */
    public static void disableSafeMode() {
        // Clearing the counter as well means the next failure starts again at 1; otherwise one
        // further failure would turn safe mode straight back on.
        safeMode = false;
        consecutiveFailures = 0;
        LOGGER.info("Safe mode disabled");
    }

    /**
     * Check if safe mode is active
     */
    public static boolean isSafeModeActive() {
        return safeMode;
    }

    /**
     * Get statistics
     */
    public static Map<String, Object> getStatistics() {
        // successRate falls back to 0.0 with no toggles, unlike AdvancedModReloader's 100.0. The
        // two putAll calls run last, so any key they share with this map is overwritten, and
        // SafeModUnloader's value wins over ModStateManager's.
        Map<String, Object> stats = new HashMap<>();
        stats.put("initialized", initialized);
        stats.put("safeMode", safeMode);
        stats.put("totalToggles", totalToggles);
        stats.put("successfulToggles", successfulToggles);
        stats.put("failedToggles", failedToggles);
        stats.put("successRate", totalToggles > 0 ?
            (double) successfulToggles / totalToggles * 100 : 0.0);
        stats.put("consecutiveFailures", consecutiveFailures);
        stats.putAll(ModStateManager.getStatistics());
        stats.putAll(SafeModUnloader.getStatistics());
        return stats;
    }

    /**
     * Get list of all loaded mods
     */
    public static List<ModInfo> getAllMods() {
        // Lists every container, core mods included. enabled and canToggle come from
        // ModStateManager, not from the core-id check in toggleModInternal.
        List<ModInfo> mods = new ArrayList<>();

        ModList.get().forEachModContainer((modId, mod) -> {
            ModInfo info = new ModInfo(
                modId,
                mod.getModInfo().getDisplayName(),
                mod.getModInfo().getVersion().toString(),
                ModStateManager.isModEnabled(modId),
                ModStateManager.canToggleMod(modId),
                SafeModUnloader.isModUnloaded(modId)
            );
            mods.add(info);
        });

        return mods;
    }

    /**
     * Shutdown engine
     */
    public static void shutdown() {
        LOGGER.info("Shutting down Hot Mod Toggle Engine...");
        // After this, both toggle methods refuse until init runs again, which builds a new
        // executor.
        executor.shutdown();
        initialized = false;
    }

    // Data classes
    public static class ToggleOperationResult {
        public final boolean success;
        public final String message;
        /**
         * Null for every early exit and set only when enableMod or disableMod ran. duration is
         * timed from the start of toggleModInternal, so it includes the checks.
         */
        public final ToggleOperation operation;
        public final long duration;

        public ToggleOperationResult(boolean success, String message,
                                    ToggleOperation operation, long duration) {
            this.success = success;
            this.message = message;
            this.operation = operation;
            this.duration = duration;
        }
    }

    /**
     * success, message and endTime keep their defaults until complete is called. Before that,
     * endTime is 0, so getDuration returns minus startTime.
     */
    public static class ToggleOperation {
        public final String modId;
        public final boolean enabling;
        public final long startTime;
        public final List<String> stepsCompleted = new ArrayList<>();
        public boolean success;
        public String message;
        public long endTime;

        public ToggleOperation(String modId, boolean enabling, long startTime) {
            this.modId = modId;
            this.enabling = enabling;
            this.startTime = startTime;
        }

        public void complete(boolean success, String message) {
            this.success = success;
            this.message = message;
            this.endTime = System.currentTimeMillis();
        }

        public long getDuration() {
            return endTime - startTime;
        }
    }

    public static class ModInfo {
        public final String modId;
        public final String displayName;
        public final String version;
        public final boolean enabled;
        public final boolean canToggle;
        public final boolean unloaded;

        public ModInfo(String modId, String displayName, String version,
                      boolean enabled, boolean canToggle, boolean unloaded) {
            this.modId = modId;
            this.displayName = displayName;
            this.version = version;
            this.enabled = enabled;
            this.canToggle = canToggle;
            this.unloaded = unloaded;
        }
    }
}
