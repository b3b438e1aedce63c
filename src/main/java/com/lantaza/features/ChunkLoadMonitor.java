/*
 * Tracks chunk load and unload events that the Forge event bus delivers to the static
 * @SubscribeEvent handlers registered through @Mod.EventBusSubscriber. loadTimes holds positions
 * loaded and not yet unloaded, so its size is the current count, while loadCounts keeps a
 * cumulative per-position tally that unloads never lower. Positions reaching 10 loads are reported
 * as suspicious until reset clears everything.
 */
package com.lantaza.features;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * 区块加载监控器 - 监控区块加载行为
 */
@Mod.EventBusSubscriber
public class ChunkLoadMonitor {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Values are written but only the key set and size are read.
     */
    private static final Map<ChunkPos, Long> loadTimes = new ConcurrentHashMap<>();
    private static final Map<ChunkPos, Integer> loadCounts = new ConcurrentHashMap<>();
    private static long totalChunksLoaded = 0;
    private static long totalChunksUnloaded = 0;

    private static final int SUSPICIOUS_RELOAD_THRESHOLD = 10;

    /**
     * Both handlers lock on the class so counter updates and the merge-then-read below are not
     * interleaved; readers rely on the concurrent maps instead.
     */
    @SubscribeEvent
    public static synchronized void onChunkLoad(ChunkEvent.Load event) {
        ChunkPos pos = event.getChunk().m_7697_();
        long currentTime = System.currentTimeMillis();

        loadTimes.put(pos, currentTime);
        loadCounts.merge(pos, 1, Integer::sum);
        totalChunksLoaded++;

        // Once a position reaches 10 loads, every further load of it logs the warning again, at
        // 10, 11, 12 and so on.
        int count = loadCounts.get(pos);
        if (count >= SUSPICIOUS_RELOAD_THRESHOLD) {
            LOGGER.warn("Chunk {} has been loaded {} times - possible chunk loading issue!", pos, count);
        }
    }

    @SubscribeEvent
    public static synchronized void onChunkUnload(ChunkEvent.Unload event) {
        ChunkPos pos = event.getChunk().m_7697_();

        // A repeated load without an unload only overwrites the entry, so the current count is not
        // doubled; removing an absent position changes nothing in the map.
        loadTimes.remove(pos);
        totalChunksUnloaded++;
    }

    /**
     * 获取统计信息
     */
    public static Map<String, Object> getStatistics() {
        Map<String, Object> stats = new HashMap<>();
        stats.put("totalChunksLoaded", totalChunksLoaded);
        stats.put("totalChunksUnloaded", totalChunksUnloaded);
        stats.put("currentlyLoadedChunks", loadTimes.size());
        // Scans loadCounts on each call, so the cost grows with every position ever loaded since
        // reset.
        stats.put("suspiciousChunks", getSuspiciousChunks().size());
        return stats;
    }

    /**
     * 获取可疑的区块（重复加载多次）
     */
    public static List<ChunkPos> getSuspiciousChunks() {
        List<ChunkPos> suspicious = new ArrayList<>();
        for (Map.Entry<ChunkPos, Integer> entry : loadCounts.entrySet()) {
            if (entry.getValue() >= SUSPICIOUS_RELOAD_THRESHOLD) {
                suspicious.add(entry.getKey());
            }
        }
        return suspicious;
    }

    /**
     * 重置统计
     */
    public static void reset() {
        loadTimes.clear();
        loadCounts.clear();
        totalChunksLoaded = 0;
        totalChunksUnloaded = 0;
        LOGGER.info("Chunk load monitor statistics reset");
    }
}
