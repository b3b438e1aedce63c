/*
 * Reads one latency value through the client connection at most once every five seconds of
 * wall-clock time, and keeps the last 100 samples in a shared static deque. tick feeds samples
 * through addLatency. getStatistics and isConnectionStable summarise that same history, and reset
 * empties it along with the warning count.
 */
package com.lantaza.features;

import com.mojang.logging.LogUtils;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

import org.slf4j.Logger;

/**
 * Monitors network latency and connection health
 */
public class NetworkLatencyMonitor {
    private static final Logger LOGGER = LogUtils.getLogger();

    // Latency statistics
    private static final Deque<Integer> latencyHistory = new ArrayDeque<>(100);
    private static long lastCheckTime = 0;
    private static final long CHECK_INTERVAL = 5000; // Check every 5 seconds

    // Warning thresholds
    private static int highLatencyWarnings = 0;
    private static final int HIGH_LATENCY_THRESHOLD = 200; // ms

    public static void tick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastCheckTime < CHECK_INTERVAL) {
            return;
        }

        // Set before the null checks, so a tick that finds no connection still waits a full
        // interval before trying again.
        lastCheckTime = currentTime;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91403_() == null) {
            return;
        }

        ClientPacketListener connection = mc.m_91403_();
        if (mc.f_91074_ == null) {
            return;
        }

        // A missing entry records 0 instead of skipping the sample, so such zeros count toward the
        // average and the deviation.
        int latency = connection.m_104949_(mc.f_91074_.m_20148_()) != null
                ? connection.m_104949_(mc.f_91074_.m_20148_()).m_105330_()
                : 0;

        addLatency(latency);

        // Warn on high latency
        if (latency > HIGH_LATENCY_THRESHOLD) {
            highLatencyWarnings++;
            // Every high sample is counted, but only every fifth one is logged: the 5th, 10th,
            // 15th and so on.
            if (highLatencyWarnings % 5 == 0) {
                LOGGER.warn("High network latency detected: {}ms", latency);
            }
        }
    }

    private static void addLatency(int latency) {
        // Caps the history at 100 by dropping the oldest sample first.
        if (latencyHistory.size() >= 100) {
            latencyHistory.pollFirst();
        }
        latencyHistory.addLast(latency);
    }

    /**
     * Gets network latency statistics
     */
    public static Map<String, Object> getStatistics() {
        Map<String, Object> stats = new HashMap<>();

        if (latencyHistory.isEmpty()) {
            stats.put("averageLatency", 0);
            stats.put("minLatency", 0);
            stats.put("maxLatency", 0);
        } else {
            int sum = 0;
            int min = Integer.MAX_VALUE;
            int max = Integer.MIN_VALUE;

            for (int latency : latencyHistory) {
                sum += latency;
                min = Math.min(min, latency);
                max = Math.max(max, latency);
            }

            // Integer division truncates; samples of 100 and 151 give an average of 125.
            stats.put("averageLatency", sum / latencyHistory.size());
            stats.put("minLatency", min);
            stats.put("maxLatency", max);
        }

        stats.put("highLatencyWarnings", highLatencyWarnings);
        stats.put("currentLatency", latencyHistory.isEmpty() ? 0 : latencyHistory.getLast());

        return stats;
    }

    /**
     * Detects unstable connections
     */
    public static boolean isConnectionStable() {
        // With fewer than 10 samples there is too little history to judge, so the connection
        // counts as stable.
        if (latencyHistory.size() < 10) {
            return true;
        }

        // Calculate standard deviation
        int sum = 0;
        for (int latency : latencyHistory) {
            sum += latency;
        }
        double avg = (double) sum / latencyHistory.size();

        double variance = 0;
        for (int latency : latencyHistory) {
            variance += Math.pow(latency - avg, 2);
        }
        // Population deviation, dividing by n. Samples alternating between 0 and 200 give a mean
        // of 100 and a deviation of 100, which is not below 100, so the result is false.
        variance /= latencyHistory.size();
        double stdDev = Math.sqrt(variance);

        // High standard deviation indicates instability
        return stdDev < 100; // ms
    }

    public static void reset() {
        latencyHistory.clear();
        highLatencyWarnings = 0;
        LOGGER.info("Network latency monitor reset");
    }
}
