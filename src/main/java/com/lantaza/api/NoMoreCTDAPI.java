/*
 * Backs the public API with a lazily created singleton that keeps two registries keyed by mod id:
 * crash handlers and compatibility layers. Queries about conflicts, features, emergency saves and
 * safe mode are passed to static managers. Performance metrics are sampled from the running client
 * and the JVM. processCrash offers an exception to each registered handler until one claims it.
 * The hot-reload helpers let a caller first ask every layer whether reloading is allowed, then
 * notify them all.
 */
package com.lantaza.api;

import com.mojang.logging.LogUtils;
import com.lantaza.features.EmergencySaveManager;
import com.lantaza.features.FeatureManager;
import com.lantaza.features.ModConflictAnalyzer;
import com.lantaza.features.SafeModeManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;

/**
 * Implementation of the LantaZa Public API
 */
public class NoMoreCTDAPI implements INoMoreCTDAPI {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Created on the first call to getAPI or getInstance; both methods assign and read this one
     * field.
     */
    private static NoMoreCTDAPI instance;
    
    /**
     * Registering the same mod id again replaces the earlier entry, and HashMap iteration order
     * over handlers or layers is unspecified.
     */
    private final Map<String, ICrashHandler> crashHandlers = new HashMap<>();
    private final Map<String, ICompatibilityLayer> compatibilityLayers = new HashMap<>();
    
    public static final String API_VERSION = "1.0.0";
    
    private NoMoreCTDAPI() {
        LOGGER.info("LantaZa API v{} initialized", API_VERSION);
    }
    
    /**
     * Get the API instance
     * This is the main entry point for other mods to use the API
     */
    public static Optional<INoMoreCTDAPI> getAPI() {
        if (instance == null) {
            instance = new NoMoreCTDAPI();
        }
        return Optional.of(instance);
    }
    
    /**
     * Get the API instance directly
     */
    public static NoMoreCTDAPI getInstance() {
        if (instance == null) {
            instance = new NoMoreCTDAPI();
        }
        return instance;
    }
    
    @Override
    public String getAPIVersion() {
        return API_VERSION;
    }
    
    @Override
    public void registerCrashHandler(String modId, ICrashHandler handler) {
        crashHandlers.put(modId, handler);
        LOGGER.info("Registered crash handler for mod: {}", modId);
    }
    
    @Override
    public void unregisterCrashHandler(String modId) {
        crashHandlers.remove(modId);
        LOGGER.info("Unregistered crash handler for mod: {}", modId);
    }
    
    @Override
    public boolean hasKnownIssues(String modId) {
        return ModConflictAnalyzer.hasKnownIssues(modId);
    }
    
    @Override
    public List<String> getDetectedConflicts() {
        return ModConflictAnalyzer.getConflicts();
    }
    
    @Override
    public void registerCompatibilityLayer(String modId, ICompatibilityLayer layer) {
        compatibilityLayers.put(modId, layer);
        LOGGER.info("Registered compatibility layer for mod: {}", modId);
        // onInit runs right after the layer is stored, so getCompatibilityLayer already finds it
        // from inside its own onInit.
        layer.onInit();
    }
    
    @Override
    public boolean isFeatureEnabled(String feature) {
        return FeatureManager.isFeatureEnabled(feature);
    }
    
    @Override
    public PerformanceData getPerformanceMetrics() {
        Minecraft mc = Minecraft.m_91087_();
        Runtime runtime = Runtime.getRuntime();
        // Used memory is the currently allocated heap minus its free part. It is compared against
        // maxMemory, the heap ceiling, not the current heap size.
        long memoryUsed = (runtime.totalMemory() - runtime.freeMemory());
        long memoryTotal = runtime.maxMemory();
        
        // The entity and chunk counts fall back to 0 when this client field is null.
        int entityCount = mc.f_91073_ != null ? 
                mc.f_91073_.m_104813_() : 0;
        
        int chunkCount = mc.f_91073_ != null ?
                mc.f_91073_.m_7726_().m_8482_() : 0;
        
        // The tick rate is reported as the fixed value 20, not a measured one.
        return new PerformanceData(
            mc.m_260875_(),
            memoryUsed,
            memoryTotal,
            20,
            entityCount,
            chunkCount
        );
    }
    
    @Override
    public void requestEmergencySave() {
        EmergencySaveManager manager = FeatureManager.getEmergencySaveManager();
        // Without an emergency save manager the request does nothing and nothing is logged.
        if (manager != null) {
            manager.emergencySave();
            LOGGER.info("Emergency save requested via API");
        }
    }
    
    @Override
    public boolean isSafeMode() {
        SafeModeManager manager = FeatureManager.getSafeModeManager();
        return manager != null && manager.isSafeModeEnabled();
    }
    
    /**
     * Process a crash using registered handlers
     * Returns true if a handler handled the crash
     */
    public boolean processCrash(Throwable exception, String location) {
        // Every context carries the mod id "unknown" and a timestamp taken here.
        ICrashHandler.CrashContext context = new ICrashHandler.CrashContext(
            location, "unknown"
        );
        
        // The first handler that returns true ends the search. A handler that throws is logged by
        // message only, and the next one is tried. With no handlers, or none claiming the crash,
        // the result is false.
        for (Map.Entry<String, ICrashHandler> entry : crashHandlers.entrySet()) {
            try {
                if (entry.getValue().handleCrash(exception, context)) {
                    LOGGER.info("Crash handled by mod: {}", entry.getKey());
                    return true;
                }
            } catch (Exception e) {
                LOGGER.error("Error in crash handler for mod {}: {}", 
                        entry.getKey(), e.getMessage());
            }
        }
        
        return false;
    }
    
    /**
     * Get compatibility layer for a mod
     */
    public Optional<ICompatibilityLayer> getCompatibilityLayer(String modId) {
        return Optional.ofNullable(compatibilityLayers.get(modId));
    }
    
    /**
     * Check if all registered compatibility layers support hot reload
     */
    public boolean canHotReloadAll() {
        // Returns true when no layers are registered. Otherwise it stops at the first layer that
        // refuses and logs its mod id.
        for (Map.Entry<String, ICompatibilityLayer> entry : compatibilityLayers.entrySet()) {
            if (!entry.getValue().canHotReload()) {
                LOGGER.warn("Mod {} is not safe for hot reload", entry.getKey());
                return false;
            }
        }
        return true;
    }
    
    /**
     * Notify all compatibility layers of hot reload
     */
    public void notifyHotReload() {
        // Each failure is logged and skipped, so one failing layer does not stop the rest from
        // being notified.
        for (ICompatibilityLayer layer : compatibilityLayers.values()) {
            try {
                layer.onHotReload();
            } catch (Exception e) {
                LOGGER.error("Error notifying compatibility layer: {}", e.getMessage());
            }
        }
    }
}
