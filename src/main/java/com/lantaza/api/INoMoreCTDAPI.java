package com.lantaza.api;

import java.util.List;

/**
 * LantaZa Public API
 * 
 * This interface allows mods to integrate with LantaZa for enhanced
 * crash protection and compatibility.
 */
public interface INoMoreCTDAPI {
    
    /**
     * Get the API version
     */
    String getAPIVersion();
    
    /**
     * Register a custom crash handler for your mod
     * This allows your mod to handle its own crashes more gracefully
     */
    void registerCrashHandler(String modId, ICrashHandler handler);
    
    /**
     * Unregister a crash handler
     */
    void unregisterCrashHandler(String modId);
    
    /**
     * Check if a specific mod has known issues
     */
    boolean hasKnownIssues(String modId);
    
    /**
     * Get all detected mod conflicts
     */
    List<String> getDetectedConflicts();
    
    /**
     * Register a compatibility layer for your mod
     */
    void registerCompatibilityLayer(String modId, ICompatibilityLayer layer);
    
    /**
     * Check if a feature is enabled
     */
    boolean isFeatureEnabled(String feature);
    
    /**
     * Get performance metrics
     */
    PerformanceData getPerformanceMetrics();
    
    /**
     * Request emergency save
     */
    void requestEmergencySave();
    
    /**
     * Check if safe mode is active
     */
    boolean isSafeMode();
}
