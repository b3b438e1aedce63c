/*
 * Tracks whether shaders are on, which one is active, and recent shader errors, all held in static
 * fields. tick() is meant to be called often but only runs checkShaderStatus once every 10
 * seconds. That check compares the null-ness and name of the result of mc.f_91063_.m_109149_()
 * against the stored values. onShaderError() is a separate entry point that fills a bounded error
 * list, and the getters, getStatistics() and reset() read or clear this same shared state.
 */
package com.lantaza.features;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;

public class ShaderMonitor {
    private static final Logger LOGGER = LogUtils.getLogger();

    private static boolean shadersEnabled = false;
    private static String currentShader = "none";
    /**
     * Holds at most 50 messages in arrival order; onShaderError drops the oldest once the list
     * grows past that.
     */
    private static final List<String> shaderErrors = new ArrayList<>();
    /**
     * Counts name changes seen by checkShaderStatus, including each switch from "none" to a real
     * name.
     */
    private static int shaderReloadCount = 0;

    /**
     * Starts at 0, so the first tick() always runs a check; reset() leaves it unchanged, so the
     * next check keeps its existing schedule.
     */
    private static long lastShaderCheckTime = 0;
    private static final long CHECK_INTERVAL = 10000; // 10 seconds

    /**
     * Called every tick to monitor shader status
     */
    public static void tick() {
        long currentTime = System.currentTimeMillis();
        // Example: last check at 1000 ms and now 9000 ms gives 8000 < 10000, so it returns; at
        // 11000 ms it runs the check.
        if (currentTime - lastShaderCheckTime < CHECK_INTERVAL) {
            return;
        }
        // The stamp is set before the check, so if the check throws, the next attempt still waits
        // a full interval.
        lastShaderCheckTime = currentTime;

        checkShaderStatus();
    }

    private static void checkShaderStatus() {
        Minecraft mc = Minecraft.m_91087_();

        // Check if shaders are currently enabled
        boolean currentShadersEnabled = mc.f_91063_.m_109149_() != null;

        // Logs only on a transition, not on every check.
        if (currentShadersEnabled != shadersEnabled) {
            shadersEnabled = currentShadersEnabled;
            LOGGER.info("Shader status changed: {}", shadersEnabled ? "enabled" : "disabled");
        }

        // Try to get current shader name
        if (currentShadersEnabled && mc.f_91063_.m_109149_() != null) {
            String shaderName = mc.f_91063_.m_109149_().m_110022_();
            // Because currentShader goes back to "none" whenever shaders are off, re-enabling the
            // same shader counts again: enabling "x" gives count 1, disabling sets "none", and
            // enabling "x" again gives count 2.
            if (!shaderName.equals(currentShader)) {
                currentShader = shaderName;
                shaderReloadCount++;
                LOGGER.info("Shader changed to: {}", shaderName);
            }
        } else {
            currentShader = "none";
        }
    }

    /**
     * Called when a shader error is detected
     */
    public static void onShaderError(String error) {
        shaderErrors.add(error);

        // Keep only recent errors
        if (shaderErrors.size() > 50) {
            shaderErrors.remove(0);
        }

        LOGGER.error("Shader error detected: {}", error);
    }

    /**
     * Get shader statistics
     */
    public static Map<String, Object> getStatistics() {
        // A fresh map is built on each call, so callers get a snapshot and later changes do not
        // show up in it.
        Map<String, Object> stats = new HashMap<>();
        stats.put("shadersEnabled", shadersEnabled);
        stats.put("currentShader", currentShader);
        stats.put("shaderReloadCount", shaderReloadCount);
        stats.put("shaderErrorCount", shaderErrors.size());
        stats.put("hasShaderErrors", !shaderErrors.isEmpty());
        return stats;
    }

    /**
     * Get recent shader errors
     */
    public static List<String> getRecentShaderErrors() {
        // Returns a copy, so callers cannot change the stored list.
        return new ArrayList<>(shaderErrors);
    }

    /**
     * Check if shaders are enabled
     */
    public static boolean areShadersEnabled() {
        return shadersEnabled;
    }

    /**
     * Get current shader name
     */
    public static String getCurrentShader() {
        return currentShader;
    }

    /**
     * Check if there are recent shader errors
     */
    public static boolean hasShaderErrors() {
        return !shaderErrors.isEmpty();
    }

    /**
     * Clear error history
     */
    public static void clearErrors() {
        shaderErrors.clear();
        LOGGER.info("Shader errors cleared");
    }

    /**
     * Reset shader monitoring state
     */
    public static void reset() {
        // Clears everything except lastShaderCheckTime.
        shadersEnabled = false;
        currentShader = "none";
        shaderErrors.clear();
        shaderReloadCount = 0;
        LOGGER.info("Shader monitor reset");
    }
}
