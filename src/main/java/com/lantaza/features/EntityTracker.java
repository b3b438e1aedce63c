/*
 * Counts entities per type on each tick by walking mc.f_91073_.m_104735_(), keeping the per-type
 * map from the latest tick, the peak total since reset and a warning timer. Totals above 1000 log
 * a critical message and totals above 500 a warning, with at most one message per 30 seconds
 * across both levels. The query methods either read the map from the last tick or ask the
 * spliterator of the same iterable for a size. All state is static.
 */
package com.lantaza.features;

import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.slf4j.Logger;

public class EntityTracker {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Holds counts from the most recent tick only; tick clears and refills it each call.
     */
    private static final Map<EntityType<?>, Integer> entityCounts = new ConcurrentHashMap<>();
    private static int maxEntityCount = 0;
    private static long lastWarningTime = 0;
    private static final long WARNING_COOLDOWN = 30000; // 30 seconds

    // Entity thresholds for warnings
    private static final int ENTITY_WARNING_THRESHOLD = 500;
    private static final int ENTITY_CRITICAL_THRESHOLD = 1000;

    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        // With no f_91073_ nothing is counted and the previous tick's counts stay in place.
        if (mc.f_91073_ == null) {
            return;
        }

        // Cleared first so types that disappeared do not keep old counts.
        entityCounts.clear();
        int totalEntities = 0;

        for (Entity entity : mc.f_91073_.m_104735_()) {
            EntityType<?> type = entity.m_6095_();
            entityCounts.merge(type, 1, Integer::sum);
            totalEntities++;
        }

        // Update max
        maxEntityCount = Math.max(maxEntityCount, totalEntities);

        // Check thresholds
        long currentTime = System.currentTimeMillis();
        // Example: 1200 entities log the critical message; 700 log the warning. A warning followed
        // by 1200 entities within 30 s logs nothing, since both levels share lastWarningTime.
        if (totalEntities > ENTITY_CRITICAL_THRESHOLD &&
            currentTime - lastWarningTime > WARNING_COOLDOWN) {
            LOGGER.warn("CRITICAL: {} entities detected! This may cause severe performance issues.",
                       totalEntities);
            lastWarningTime = currentTime;
        } else if (totalEntities > ENTITY_WARNING_THRESHOLD &&
                   currentTime - lastWarningTime > WARNING_COOLDOWN) {
            LOGGER.warn("WARNING: {} entities detected! Consider reducing entity count.",
                       totalEntities);
            lastWarningTime = currentTime;
        }
    }

    public static Map<String, Object> getStatistics() {
        Map<String, Object> stats = new HashMap<>();
        Minecraft mc = Minecraft.m_91087_();

        // getExactSizeIfKnown returns -1 when the spliterator cannot report an exact size, and
        // that value is stored as is.
        int currentEntities = mc.f_91073_ != null ? (int) mc.f_91073_.m_104735_().spliterator().getExactSizeIfKnown() : 0;

        stats.put("currentEntityCount", currentEntities);
        stats.put("maxEntityCount", maxEntityCount);
        stats.put("entityTypes", entityCounts.size());
        stats.put("isOverThreshold", currentEntities > ENTITY_WARNING_THRESHOLD);

        return stats;
    }

    /**
     * Highest counts first; types with equal counts come in any order. The list is unmodifiable.
     */
    public static List<Map.Entry<EntityType<?>, Integer>> getTopEntityTypes(int limit) {
        return entityCounts.entrySet().stream()
            .sorted(Map.Entry.<EntityType<?>, Integer>comparingByValue().reversed())
            .limit(limit)
            .toList();
    }

    public static Map<String, Integer> getEntityCountsByType() {
        Map<String, Integer> counts = new HashMap<>();
        for (Map.Entry<EntityType<?>, Integer> entry : entityCounts.entrySet()) {
            // Keys are the string form of each EntityType.
            counts.put(entry.getKey().toString(), entry.getValue());
        }
        return counts;
    }

    public static boolean isEntityCountCritical() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return false;

        // Probes the live iterable rather than using the counts from the last tick.
        long count = mc.f_91073_.m_104735_().spliterator().getExactSizeIfKnown();
        return count > ENTITY_CRITICAL_THRESHOLD;
    }

    /**
     * Clears the warning timer too, so the next tick over a threshold logs at once.
     */
    public static void reset() {
        entityCounts.clear();
        maxEntityCount = 0;
        lastWarningTime = 0;
        LOGGER.info("Entity tracker reset");
    }
}
