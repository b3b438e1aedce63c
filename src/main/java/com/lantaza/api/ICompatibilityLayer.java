/*
 * Contract a mod implements to be told of initialization and hot reloads, and to report whether it
 * tolerates hot reloading.
 */
package com.lantaza.api;

public interface ICompatibilityLayer {
    void onInit();
    
    boolean canHotReload();
    
    void onHotReload();
    
    CompatibilityLevel getCompatibilityLevel();
    
    default String[] getDisabledFeatures() {
        return new String[0];
    }
    
    enum CompatibilityLevel {
        HIGH,
        MEDIUM,
        LOW,
        INCOMPATIBLE
    }
}
