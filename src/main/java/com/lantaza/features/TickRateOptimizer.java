/*
 * Measures each game tick in milliseconds, keeps the last 100 durations in a sliding window, and
 * counts slow (over 50ms) and critical (over 100ms) ticks over its lifetime. Callers pair
 * onTickStart with onTickEnd; the start marker is zeroed after each measurement, so an end without
 * a fresh start is ignored. Critical ticks are also kept with a wall-clock timestamp in a history
 * capped at 50. Every 100th measured tick the window average is checked, and the public getters
 * derive averages, TPS estimates and reports from the same static state.
 */
package com.lantaza.features;

import com.mojang.logging.LogUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;

/**
 * Monitors game tick times, records lag spikes
 * and logs suggestions when performance is poor
 */
public class TickRateOptimizer {
    private static final Logger LOGGER = LogUtils.getLogger();
    
    /**
     * Holds whole-millisecond durations of the most recent ticks, at most 100; averages, min and
     * max cover only this window, not the lifetime counters.
     */
    private static final Deque<Long> tickTimes = new ArrayDeque<>(100);
    private static long totalTicks = 0;
    private static long slowTicks = 0;
    /**
     * Nanosecond start marker from onTickStart; zero means no tick is being measured.
     */
    private static long lastTickTime = 0;
    
    private static final long SLOW_TICK_THRESHOLD = 50;  // 50ms threshold
    private static final long CRITICAL_TICK_THRESHOLD = 100;  // 100ms
    private static int lagSpikes = 0;
    private static final List<LagSpike> lagSpikeHistory = new ArrayList<>();
    
    public static void onTickStart() {
        lastTickTime = System.nanoTime();
    }
    
    public static void onTickEnd() {
        // Ignores an end call with no matching start, such as a second end in a row.
        if (lastTickTime == 0) return;
        
        // Integer division truncates, e.g. 73,400,000ns becomes 73ms, which is slow but not
        // critical.
        long tickDuration = (System.nanoTime() - lastTickTime) / 1_000_000;
        totalTicks++;
        
        if (tickTimes.size() >= 100) {
            tickTimes.pollFirst();
        }
        tickTimes.addLast(tickDuration);
        
        if (tickDuration > SLOW_TICK_THRESHOLD) {
            slowTicks++;
            
            if (tickDuration > CRITICAL_TICK_THRESHOLD) {
                lagSpikes++;
                recordLagSpike(tickDuration);
                LOGGER.warn("Critical lag spike detected: {}ms tick time", tickDuration);
            }
        }
        
        // The first check comes once the window holds exactly 100 entries, then again every 100
        // measured ticks.
        if (totalTicks % 100 == 0) {
            analyzeTickPerformance();
        }
        
        lastTickTime = 0;
    }
    
    private static void recordLagSpike(long duration) {
        LagSpike spike = new LagSpike(System.currentTimeMillis(), duration);
        lagSpikeHistory.add(spike);
        
        // Removing index 0 after the add keeps only the 50 most recent spikes, oldest first.
        if (lagSpikeHistory.size() > 50) {
            lagSpikeHistory.remove(0);
        }
    }
    
    private static void analyzeTickPerformance() {
        if (tickTimes.isEmpty()) return;
        
        long sum = 0;
        
        for (long time : tickTimes) {
            sum += time;
        }
        
        double average = (double) sum / tickTimes.size();
        // The average covers only the window while the percentage uses lifetime counters, e.g. 120
        // slow ticks out of 400 total gives 30%.
        double slowTickPercent = (double) slowTicks / totalTicks * 100;
        
        if (average > 45) {
            LOGGER.warn(String.format("Poor tick performance: Average %.1fms (%.1f%% slow ticks)", 
                average, slowTickPercent));
            
            suggestOptimizations(average);
        }
    }
    
    private static void suggestOptimizations(double averageTickTime) {
        // Each check reads a value through mc.f_91066_ and logs a line only when it crosses its
        // own fixed limit, so zero to three suggestions may appear.
        Minecraft mc = Minecraft.m_91087_();
        
        if (mc.f_91066_.m_231984_().m_231551_() > 12) {
            LOGGER.info("Suggestion: Reduce render distance (currently {}) to improve tick performance",
                mc.f_91066_.m_231984_().m_231551_());
        }
        
        if (mc.f_91066_.m_232018_().m_231551_() > 0.75) {
            LOGGER.info("Suggestion: Reduce entity render distance to improve performance");
        }
        
        if (mc.f_91066_.m_231929_().m_231551_().m_35965_() == 0) {
            LOGGER.info("Suggestion: Reduce particle setting to improve performance");
        }
    }
    
    /**
     * Average and TPS are stored as preformatted strings, the others as numbers; with an empty
     * window the min and max keys are absent and TPS is "20.0".
     */
    public static Map<String, Object> getStatistics() {
        Map<String, Object> stats = new HashMap<>();
        
        if (!tickTimes.isEmpty()) {
            long sum = 0;
            long max = Long.MIN_VALUE;
            long min = Long.MAX_VALUE;
            
            for (long time : tickTimes) {
                sum += time;
                max = Math.max(max, time);
                min = Math.min(min, time);
            }
            
            double average = (double) sum / tickTimes.size();
            // TPS is 1000 divided by the average, capped at 20, e.g. 62.5ms gives 16.0 and 40ms
            // gives 25, reported as 20.0.
            double estimatedTPS = average > 0 ? 1000.0 / average : 20.0;
            
            stats.put("averageTickTime", String.format("%.2fms", average));
            stats.put("minTickTime", min);
            stats.put("maxTickTime", max);
            stats.put("estimatedTPS", String.format("%.1f", Math.min(20.0, estimatedTPS)));
        } else {
            stats.put("averageTickTime", "N/A");
            stats.put("estimatedTPS", "20.0");
        }
        
        stats.put("totalTicks", totalTicks);
        stats.put("slowTicks", slowTicks);
        stats.put("slowTickPercent", totalTicks > 0 ? (double) slowTicks / totalTicks * 100 : 0.0);
        stats.put("lagSpikes", lagSpikes);
        
        return stats;
    }
    
    /**
     * Returns a copy of the last count spikes, oldest first; a count above the size returns all,
     * and a negative count makes start exceed size so subList throws.
     */
    public static List<LagSpike> getRecentLagSpikes(int count) {
        int size = lagSpikeHistory.size();
        int start = Math.max(0, size - count);
        return new ArrayList<>(lagSpikeHistory.subList(start, size));
    }
    
    public static double getAverageTickTime() {
        if (tickTimes.isEmpty()) return 0.0;
        
        long sum = 0;
        for (long time : tickTimes) {
            sum += time;
        }
        return (double) sum / tickTimes.size();
    }
    
    public static double getEstimatedTPS() {
        double avgTickTime = getAverageTickTime();
        if (avgTickTime <= 0) return 20.0;
        return Math.min(20.0, 1000.0 / avgTickTime);
    }
    
    public static boolean isPerformingWell() {
        return getAverageTickTime() < 45;
    }
    
    public static String getPerformanceReport() {
        double avgTickTime = getAverageTickTime();
        double tps = getEstimatedTPS();
        double slowTickPercent = totalTicks > 0 ? (double) slowTicks / totalTicks * 100 : 0;
        
        return String.format(
            "Avg Tick: %.1fms | TPS: %.1f | Slow: %.1f%% | Spikes: %d",
            avgTickTime, tps, slowTickPercent, lagSpikes
        );
    }
    
    /**
     * lastTickTime is not cleared, so a tick started before reset is still measured and counted.
     */
    public static void reset() {
        tickTimes.clear();
        totalTicks = 0;
        slowTicks = 0;
        lagSpikes = 0;
        lagSpikeHistory.clear();
        LOGGER.info("Tick rate optimizer reset");
    }
    
    public static class LagSpike {
        public final long timestamp;
        public final long duration;
        
        public LagSpike(long timestamp, long duration) {
            this.timestamp = timestamp;
            this.duration = duration;
        }
        
        @Override
        public String toString() {
            // %<tT reuses the same Date argument, printing the date and then the time.
            return String.format("[%tF %<tT] %dms lag spike", new Date(timestamp), duration);
        }
    }
}
