/*
 * Turns heap usage into a crash-risk level from 0 to 3, checking at most once every five seconds
 * when tick is called. Each check recomputes the level from memory alone and replaces the stored
 * one, logging only when the level rises to 2 or 3. State is per instance.
 */
package com.lantaza.features;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

public class CrashPredictor {
    private static final Logger LOGGER = LogUtils.getLogger();
    private int criticalWarningLevel = 0;
    /**
     * Starts at construction time, so the first check comes at least five seconds after the
     * predictor is created.
     */
    private long lastMemoryCheck = System.currentTimeMillis();

    public void tick() {
        long currentTime = System.currentTimeMillis();

        // Check memory usage every 5 seconds
        if (currentTime - lastMemoryCheck > 5000) {
            lastMemoryCheck = currentTime;
            analyzeCrashRisk();
        }
    }

    private void analyzeCrashRisk() {
        int riskLevel = 0;

        // Analyze memory usage
        Runtime runtime = Runtime.getRuntime();
        long usedMemory = runtime.totalMemory() - runtime.freeMemory();
        // Measured against maxMemory, the heap ceiling; example: 900 MB used of 1000 MB is 90%,
        // which gives level 2.
        double memoryPercent = (double) usedMemory / runtime.maxMemory() * 100;

        if (memoryPercent > 95.0) {
            riskLevel += 3;
        } else if (memoryPercent > 85.0) {
            riskLevel += 2;
        } else if (memoryPercent > 75.0) {
            riskLevel += 1;
        }

        // Update warning level and log if changed
        if (riskLevel > criticalWarningLevel) {
            criticalWarningLevel = riskLevel;
            if (riskLevel >= 3) {
                LOGGER.error("CRITICAL: High crash risk detected! Memory usage at {}%", String.format("%.1f", memoryPercent));
            } else if (riskLevel >= 2) {
                LOGGER.warn("WARNING: Elevated crash risk. Memory usage at {}%", String.format("%.1f", memoryPercent));
            }
        } else if (riskLevel < criticalWarningLevel) {
            criticalWarningLevel = riskLevel;
        }
    }

    public int getCrashRiskLevel() {
        return criticalWarningLevel;
    }

    public String getCrashRiskDescription() {
        // The level never goes above 3, so default covers 3.
        return switch (criticalWarningLevel) {
            case 0 -> "Low";
            case 1 -> "Moderate";
            case 2 -> "High";
            default -> "Critical";
        };
    }
}
