/*
 * Reads mc.m_260875_() on each tick call and flips an optimizationActive flag with hysteresis. The
 * flag turns on after readings stay below 30 for long enough and turns off only once a reading
 * goes above 50. Callers query the flag through isOptimizationActive.
 */
package com.lantaza.features;

import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;

public class FPSStabilizer {
    private static final Logger LOGGER = LogUtils.getLogger();
    private int lowFpsCounter = 0;
    private boolean optimizationActive = false;
    
    public void tick() {
        Minecraft mc = Minecraft.m_91087_();
        int currentFps = mc.m_260875_();
        
        // While inactive, any reading of 30 or more resets the counter, so it takes 11 readings in
        // a row below 30 to activate. While active, readings from 30 to 50 change nothing.
        if (currentFps < 30) {
            lowFpsCounter++;
            if (lowFpsCounter > 10 && !optimizationActive) {
                activateOptimizations();
            }
        } else if (currentFps > 50 && optimizationActive) {
            lowFpsCounter = 0;
            deactivateOptimizations();
        } else if (!optimizationActive) {
            lowFpsCounter = 0;
        }
    }
    
    private void activateOptimizations() {
        LOGGER.info("Activating FPS optimizations due to low performance");
        optimizationActive = true;
        
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91066_ != null) {
        }
    }
    
    private void deactivateOptimizations() {
        LOGGER.info("Deactivating FPS optimizations - performance recovered");
        optimizationActive = false;
    }
    
    public boolean isOptimizationActive() {
        return optimizationActive;
    }
}
