/*
 * Watches texture load and memory use and adjusts an option value that its messages call the
 * mipmap level. tick() throttles analyzeTextures to once every 30 seconds. That method reads the
 * private "byPath" map of TextureManager by reflection to count textures and estimates 1 MB each.
 * It warns above 500 textures, and when heap use is over 80% with more than 300 textures it may
 * log a mipmap suggestion. applyOptimizations lowers that option by one step, and findings go into
 * a log capped at 50 entries, read by the getters.
 */
package com.lantaza.features;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureManager;

import org.slf4j.Logger;

public class TextureOptimizer {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Starts at 0, so the first tick() analyzes at once; reset() leaves it unchanged.
     */
    private static long lastCheckTime = 0;
    private static final long CHECK_INTERVAL = 30000; // 30 seconds
    private static int textureCount = 0;
    /**
     * Measured in bytes; the getters and reports divide by 1024 twice to show MB.
     */
    private static long estimatedTextureMemory = 0;
    private static int optimizationsApplied = 0;
    /**
     * Entries are prefixed with the epoch milliseconds at which they were added.
     */
    private static final List<String> optimizationLog = new ArrayList<>();

    /**
     * Called every tick to analyze textures
     */
    public static void tick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastCheckTime < CHECK_INTERVAL) {
            return;
        }
        lastCheckTime = currentTime;

        analyzeTextures();
    }

    private static void analyzeTextures() {
        try {
            Minecraft mc = Minecraft.m_91087_();
            TextureManager textureManager = mc.m_91097_();

            // Try to get texture count (this is an estimation)
            Field byPathField = null;
            try {
                // The lookup is by declared field name. If the class has no field named "byPath",
                // the exception is logged at debug level and textureCount keeps its previous
                // value.
                byPathField = TextureManager.class.getDeclaredField("byPath");
                byPathField.setAccessible(true);
                // A value that is not a Map causes a ClassCastException, which the outer catch
                // logs as an error.
                Map<?, ?> textures = (Map<?, ?>) byPathField.get(textureManager);
                textureCount = textures.size();

                // Estimate texture memory (rough approximation)
                estimatedTextureMemory = textureCount * 1024L * 1024L; // 1MB per texture estimate

                // Log warning if texture count is high
                if (textureCount > 500) {
                    LOGGER.warn("High texture count detected: {} textures loaded", textureCount);
                    logOptimization("High texture count: " + textureCount);
                }

                // Check system memory pressure
                Runtime runtime = Runtime.getRuntime();
                long usedMemory = runtime.totalMemory() - runtime.freeMemory();
                long maxMemory = runtime.maxMemory();
                // Example: 3.4 GB used out of a 4 GB maximum gives 85%, which passes the 80% test.
                double memoryUsage = (double) usedMemory / maxMemory * 100;

                if (memoryUsage > 80 && textureCount > 300) {
                    suggestMipmapOptimization();
                }

            } catch (NoSuchFieldException | IllegalAccessException e) {
                LOGGER.debug("Could not access texture manager internals", e);
            }

        } catch (Exception e) {
            LOGGER.error("Error analyzing textures", e);
        }
    }

    private static void suggestMipmapOptimization() {
        Minecraft mc = Minecraft.m_91087_();
        // The option is read with the calls as they stand; the log messages below treat its value
        // as the mipmap level.
        int currentMipmapLevel = mc.f_91066_.m_232119_().m_231551_();

        // Only values above 2 produce a suggestion, so 3 does and 2 does not.
        if (currentMipmapLevel > 2) {
            LOGGER.warn("High memory usage with high mipmap level. Consider reducing mipmap levels.");
            logOptimization("Suggested: Reduce mipmap level from " + currentMipmapLevel);
        }
    }

    /**
     * Apply texture optimizations
     */
    public static void applyOptimizations() {
        Minecraft mc = Minecraft.m_91087_();

        // Lower the mipmap level by one step
        int currentMipmap = mc.f_91066_.m_232119_().m_231551_();
        // Values of 1 or 0 are left alone; for example 4 becomes 3. The logged value is read back
        // after the set.
        if (currentMipmap > 1) {
            mc.f_91066_.m_232119_().m_231514_(Math.max(0, currentMipmap - 1));
            logOptimization("Reduced mipmap level to " + mc.f_91066_.m_232119_().m_231551_());
            optimizationsApplied++;
        }

        // This message is logged even when no change was made.
        LOGGER.info("Applying texture optimizations - textures will reload");
    }

    private static void logOptimization(String message) {
        optimizationLog.add(System.currentTimeMillis() + ": " + message);

        // Keep only recent optimizations (last 50)
        if (optimizationLog.size() > 50) {
            // When the 51st entry is added, the oldest is removed, so the log holds the latest 50.
            optimizationLog.remove(0);
        }

        LOGGER.info("TextureOptimizer: {}", message);
    }

    /**
     * Get statistics
     */
    public static Map<String, Object> getStatistics() {
        Map<String, Object> stats = new HashMap<>();
        // Only mipmapLevel is read live; the texture figures come from the last completed
        // analysis.
        Minecraft mc = Minecraft.m_91087_();

        stats.put("textureCount", textureCount);
        stats.put("estimatedMemoryMB", estimatedTextureMemory / 1024 / 1024);
        stats.put("mipmapLevel", mc.f_91066_.m_232119_().m_231551_());
        stats.put("optimizationsApplied", optimizationsApplied);
        stats.put("recentOptimizations", optimizationLog.size());

        return stats;
    }

    /**
     * Get texture count
     */
    public static int getTextureCount() {
        return textureCount;
    }

    /**
     * Get estimated texture memory in bytes
     */
    public static long getEstimatedTextureMemory() {
        return estimatedTextureMemory;
    }

    /**
     * Get optimization log
     */
    public static List<String> getOptimizationLog() {
        return new ArrayList<>(optimizationLog);
    }

    /**
     * Get memory usage report
     */
    public static String getMemoryUsageReport() {
        Runtime runtime = Runtime.getRuntime();
        long usedMemory = runtime.totalMemory() - runtime.freeMemory();
        long maxMemory = runtime.maxMemory();

        // Example: 3 GB used out of 4 GB shows as 3072MB / 4096MB (75.0%).
        return String.format("Texture Memory: ~%dMB / System Memory: %dMB / %dMB (%.1f%%)",
            estimatedTextureMemory / 1024 / 1024,
            usedMemory / 1024 / 1024,
            maxMemory / 1024 / 1024,
            (double) usedMemory / maxMemory * 100
        );
    }

    /**
     * Reset optimizer state
     */
    public static void reset() {
        // Clears counters and the log but leaves lastCheckTime and the game's option value as they
        // are.
        textureCount = 0;
        estimatedTextureMemory = 0;
        optimizationsApplied = 0;
        optimizationLog.clear();
        LOGGER.info("Texture optimizer reset");
    }
}
