/*
 * Every 200 calls to tick, reads the frame rate from m_260875_ and the JVM heap use. It logs a
 * warning when the frame rate is under 20 or more than 90 percent of the maximum heap is in use.
 * getPerformanceData takes the same readings on demand as an immutable snapshot.
 */
package com.lantaza.features;

import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;

/**
 * Monitors game performance (FPS, memory)
 */
public class PerformanceMonitor {
    private static final Logger LOGGER = LogUtils.getLogger();

    private int tickCounter = 0;
    private long lastCheckTime = System.currentTimeMillis();
    private int lowFpsWarnings = 0;

    public void tick() {
        tickCounter++;

        // Check every 200 ticks (~10 seconds)
        if (tickCounter >= 200) {
            tickCounter = 0;
            checkPerformance();
        }
    }

    private void checkPerformance() {
        Minecraft mc = Minecraft.m_91087_();

        int fps = mc.m_260875_();
        // Used heap is allocated minus free. It is measured against maxMemory, the ceiling the
        // heap may grow to, not against the currently allocated total.
        long currentMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        long maxMemory = Runtime.getRuntime().maxMemory();
        // For example, 1800 MB used of 2000 MB gives 90.0, which does not exceed 90, so nothing is
        // logged.
        double memoryUsagePercent = (double) currentMemory / maxMemory * 100;

        // Warn on low FPS
        if (fps < 20) {
            // Cumulative across checks; nothing in this class resets it.
            lowFpsWarnings++;
            LOGGER.warn("Low FPS detected: {} (warnings: {})", fps, lowFpsWarnings);
        }

        // Warn on high memory usage
        if (memoryUsagePercent > 90) {
            LOGGER.warn("High memory usage: {}%", String.format("%.1f", memoryUsagePercent));
        }
    }

    public PerformanceData getPerformanceData() {
        Minecraft mc = Minecraft.m_91087_();
        return new PerformanceData(
            mc.m_260875_(),
            Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory(),
            Runtime.getRuntime().maxMemory()
        );
    }

    public static class PerformanceData {
        public final int fps;
        public final long usedMemory;
        public final long maxMemory;

        public PerformanceData(int fps, long usedMemory, long maxMemory) {
            this.fps = fps;
            this.usedMemory = usedMemory;
            this.maxMemory = maxMemory;
        }

        public double getMemoryUsagePercent() {
            return (double) usedMemory / maxMemory * 100;
        }
    }
}
