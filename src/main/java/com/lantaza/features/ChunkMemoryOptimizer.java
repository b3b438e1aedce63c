/*
 * Estimates chunk memory at a fixed 80 KiB per loaded chunk and compares the loaded count with the
 * square implied by the render distance. tick throttles analyzeChunkMemory to once per 20 seconds;
 * the analysis stores the count and estimate in static fields that getStatistics,
 * hasHighMemoryPressure and getMemoryReport read later, so those reflect the last analysis rather
 * than live values. Advice goes into a de-duplicated list capped at 20, and applyOptimizations
 * acts by lowering the render distance and requesting garbage collection.
 */
package com.lantaza.features;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;

/**
 * 区块内存优化器 - 监控和优化区块加载以减少内存占用
 *
 * 优化策略：
 * - 将已加载的区块数量与渲染距离下的预期数量比较
 * - 在内存占用较高时建议降低渲染距离
 */
public class ChunkMemoryOptimizer {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Starts at 0, so the very first tick always runs the analysis.
     */
    private static long lastCheckTime = 0;
    private static final long CHECK_INTERVAL = 20000; // 每20秒检查一次

    private static int loadedChunksCount = 0;
    private static long estimatedChunkMemory = 0;

    // 每个区块的估算内存占用（字节）
    private static final long BYTES_PER_CHUNK = 81920L;

    private static int optimizationSuggestions = 0;

    // 优化建议
    private static final List<String> suggestions = new ArrayList<>();

    /**
     * 定期检查区块情况
     */
    public static void tick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastCheckTime < CHECK_INTERVAL) {
            return;
        }

        lastCheckTime = currentTime;
        analyzeChunkMemory();
    }

    /**
     * 分析区块内存使用情况
     */
    private static void analyzeChunkMemory() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }

        try {
            // 获取渲染距离
            int renderDistance = mc.f_91066_.m_231984_().m_231551_();
            loadedChunksCount = mc.f_91073_.m_7726_().m_8482_();

            // 估算内存占用
            estimatedChunkMemory = loadedChunksCount * BYTES_PER_CHUNK;

            // 检查是否加载了过多区块
            int expectedChunks = (renderDistance * 2 + 1) * (renderDistance * 2 + 1);
            // expectedChunks is a square of side 2r+1; r = 12 gives 625, so more than 1250 loaded
            // chunks triggers both the suggestion and the warning below.
            int maxReasonableChunks = expectedChunks * 2;

            if (loadedChunksCount > maxReasonableChunks) {
                String suggestion = "Excessive chunks loaded: " + loadedChunksCount +
                                  " (expected ~" + expectedChunks + "). Consider reducing render distance.";
                // The text embeds the current count, so each different count adds a new entry,
                // while optimizationSuggestions grows on every hit, repeated text included.
                addSuggestion(suggestion);
                optimizationSuggestions++;
            }

            // 检查内存占用
            Runtime runtime = Runtime.getRuntime();
            long usedMemory = runtime.totalMemory() - runtime.freeMemory();
            long maxMemory = runtime.maxMemory();
            // Used memory over the max heap as a percentage, e.g. 3 GB used of 4 GB gives 75.
            double memoryUsage = (double) usedMemory / maxMemory * 100;

            // 如果整体内存高，区块内存影响更大
            if (memoryUsage > 80) {
                // Checked only past the 80% gate; with a 4096 MB heap, exceeding 30% needs at
                // least 15,729 chunks at 80 KiB each.
                double chunkMemoryPercent = (double) estimatedChunkMemory / maxMemory * 100;
                if (chunkMemoryPercent > 30) {
                    String suggestion = String.format(
                        "Chunks using ~%.1f%% of total memory. Reduce render distance to free memory.",
                        chunkMemoryPercent
                    );
                    addSuggestion(suggestion);
                    optimizationSuggestions++;
                }
            }

            // 检测到潜在问题时发出警告
            if (loadedChunksCount > maxReasonableChunks) {
                LOGGER.warn("Chunk memory pressure: {} chunks loaded (expected ~{})",
                    loadedChunksCount, expectedChunks);
            }

        } catch (Exception e) {
            LOGGER.error("Error analyzing chunk memory", e);
        }
    }

    /**
     * 添加优化建议
     */
    private static void addSuggestion(String suggestion) {
        // Exact-text comparison; a repeated suggestion is neither stored nor logged again.
        if (!suggestions.contains(suggestion)) {
            suggestions.add(suggestion);
            if (suggestions.size() > 20) {
                // Drops the oldest entry, keeping at most the 20 most recent distinct suggestions.
                suggestions.remove(0); // 只保留最新20条
            }
            LOGGER.info("ChunkMemoryOptimizer: {}", suggestion);
        }
    }

    /**
     * 应用优化建议
     */
    public static void applyOptimizations() {
        Minecraft mc = Minecraft.m_91087_();

        // 尝试降低渲染距离
        int currentRenderDistance = mc.f_91066_.m_231984_().m_231551_();
        // Each call lowers the value by 2 only while it is above 8, so repeated calls stop at 8 or
        // 7: 12 goes to 10 then 8, and 9 goes to 7.
        if (currentRenderDistance > 8) {
            mc.f_91066_.m_231984_().m_231514_(Math.max(6, currentRenderDistance - 2));
            LOGGER.info("Reduced render distance to {} to optimize chunk memory",
                mc.f_91066_.m_231984_().m_231551_());
            addSuggestion("Applied: Reduced render distance to " + mc.f_91066_.m_231984_().m_231551_());
        }

        // 触发垃圾回收
        if (mc.f_91073_ != null) {
            // System.gc is only a request to the JVM; it is skipped when mc.f_91073_ is null.
            System.gc();
            LOGGER.info("Triggered garbage collection to free chunk memory");
        }
    }

    /**
     * 获取统计信息
     */
    public static Map<String, Object> getStatistics() {
        Map<String, Object> stats = new HashMap<>();

        Minecraft mc = Minecraft.m_91087_();

        stats.put("loadedChunks", loadedChunksCount);
        // Integer division to whole MiB, e.g. 1000 chunks is 81,920,000 bytes, shown as 78.
        stats.put("estimatedMemoryMB", estimatedChunkMemory / 1024 / 1024);
        stats.put("renderDistance", mc.f_91066_.m_231984_().m_231551_());
        stats.put("optimizationSuggestions", optimizationSuggestions);
        stats.put("activeSuggestions", suggestions.size());

        // 计算预期区块数量
        int renderDistance = mc.f_91066_.m_231984_().m_231551_();
        int expectedChunks = (renderDistance * 2 + 1) * (renderDistance * 2 + 1);
        stats.put("expectedChunks", expectedChunks);
        // Negative when fewer chunks are loaded than the square predicts, e.g. 500 loaded at r =
        // 12 gives -125.
        stats.put("overhead", loadedChunksCount - expectedChunks);

        return stats;
    }

    /**
     * 获取优化建议列表
     */
    public static List<String> getSuggestions() {
        return new ArrayList<>(suggestions);
    }

    /**
     * 检查是否有高内存压力
     */
    public static boolean hasHighMemoryPressure() {
        Runtime runtime = Runtime.getRuntime();
        long maxMemory = runtime.maxMemory();

        double chunkMemoryPercent = (double) estimatedChunkMemory / maxMemory * 100;
        // Uses 25% of max heap, lower than the 30% in the analysis, and reads the last stored
        // estimate, so it stays false until an analysis has run.
        return chunkMemoryPercent > 25;
    }

    /**
     * 获取区块内存报告
     */
    public static String getMemoryReport() {
        Runtime runtime = Runtime.getRuntime();
        long maxMemory = runtime.maxMemory();
        double chunkMemoryPercent = (double) estimatedChunkMemory / maxMemory * 100;

        return String.format("Chunks: %d (~%dMB, %.1f%% of max heap)",
            loadedChunksCount,
            estimatedChunkMemory / 1024 / 1024,
            chunkMemoryPercent
        );
    }

    /**
     * 清除建议
     */
    public static void clearSuggestions() {
        suggestions.clear();
        LOGGER.info("Cleared chunk memory suggestions");
    }

    /**
     * 重置所有统计
     */
    public static void reset() {
        loadedChunksCount = 0;
        estimatedChunkMemory = 0;
        optimizationSuggestions = 0;
        suggestions.clear();
        LOGGER.info("Chunk memory optimizer reset");
    }
}
