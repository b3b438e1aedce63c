/*
 * Samples the JVM's garbage collector MXBeans at most once every 10 seconds. The change in summed
 * collection count and time since the previous sample becomes a GCEvent in a bounded history, and
 * a warning is logged when one interval's collection time is high. When collection time exceeds
 * 20% of the interval, heap usage is checked and System.gc() may be called. That call is
 * rate-limited through manual events kept in the same history, which the statistics and pressure
 * queries also read.
 */
package com.lantaza.features;

import com.mojang.logging.LogUtils;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Garbage collection monitor that tracks GC activity.
 * 
 * <p>This feature records garbage collection statistics, warns about excessive
 * GC overhead and triggers a manual collection when memory usage is high.</p>
 */
public class GarbageCollectionOptimizer {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final List<GarbageCollectorMXBean> gcBeans = ManagementFactory.getGarbageCollectorMXBeans();
    private static long lastCheckTime = 0;
    private static final long CHECK_INTERVAL = 10000;
    private static long totalGCTime = 0;
    private static long totalGCCount = 0;
    private static long lastGCTime = 0;
    private static long lastGCCount = -1; // -1 until a pass has read the totals
    private static final List<GCEvent> gcHistory = new ArrayList<>();
    private static int manualGCTriggered = 0;

    /**
     * Main tick method for GC monitoring.
     * Called every tick but only processes every 10 seconds.
     */
    public static void tick() {
        long currentTime = System.currentTimeMillis();
        
        // lastCheckTime starts at 0, so the first call always samples. After that, a sample runs
        // only once at least 10,000 ms of wall-clock time have passed.
        if (currentTime - lastCheckTime < CHECK_INTERVAL) {
            return;
        }
        lastCheckTime = currentTime;
        monitorGarbageCollection();
    }

    private static void monitorGarbageCollection() {
        long currentGCTime = 0;
        long currentGCCount = 0;
        
        // Counts and times are summed over all collectors, so the deltas describe the whole JVM
        // rather than a single collector.
        for (GarbageCollectorMXBean gcBean : gcBeans) {
            currentGCTime += gcBean.getCollectionTime();
            currentGCCount += gcBean.getCollectionCount();
        }
        
        long gcTimeDelta = currentGCTime - lastGCTime;
        long gcCountDelta = currentGCCount - lastGCCount;
        
        // The first pass after startup or reset sees lastGCCount at -1, so its deltas are thrown
        // away and the pass only sets a baseline. Intervals with no new collections add no event.
        if (lastGCCount >= 0 && gcCountDelta > 0) {
            GCEvent event = new GCEvent(System.currentTimeMillis(), gcTimeDelta, gcCountDelta);
            gcHistory.add(event);
            
            // Dropping the oldest entry bounds the history, so old manual events can fall out of
            // the lookup in shouldTriggerManualGC.
            if (gcHistory.size() > 100) {
                gcHistory.remove(0);
            }
            
            if (gcTimeDelta > 1000) {
                LOGGER.warn("Excessive garbage collection detected: {}ms in {} collections", 
                    gcTimeDelta, gcCountDelta);
            }
            
            // The ratio uses the nominal 10 s interval, not the time actually elapsed. For
            // example, 2,500 ms of collection in one interval gives 25%, which is above 20 and
            // calls suggestOptimizations.
            double gcPercentage = (gcTimeDelta / (double) CHECK_INTERVAL) * 100;
            if (gcPercentage > 20) {
                LOGGER.warn("GC is consuming {}% of CPU time", String.format("%.1f", gcPercentage));
                suggestOptimizations();
            }
        }
        
        lastGCTime = currentGCTime;
        lastGCCount = currentGCCount;
        totalGCTime = currentGCTime;
        totalGCCount = currentGCCount;
    }

    private static void suggestOptimizations() {
        Runtime runtime = Runtime.getRuntime();
        long usedMemory = runtime.totalMemory() - runtime.freeMemory();
        long maxMemory = runtime.maxMemory();
        // Usage is heap in use over maximum heap. For example, 7.5 GB used of 10 GB is 75%: below
        // the 85% warning but above the 70% threshold for a manual collection.
        double usagePercent = (usedMemory / (double) maxMemory) * 100;
        
        if (usagePercent > 85) {
            LOGGER.warn("Memory usage is at {}%. Consider increasing max heap size with -Xmx",
                String.format("%.1f", usagePercent));
        }
        
        if (usagePercent > 70 && shouldTriggerManualGC()) {
            triggerManualGC();
        }
    }

    /**
     * Before any manual collection this returns true. Afterwards it returns false only while the
     * latest manual event still in the history is under 60 seconds old, and true once that event
     * has been evicted.
     */
    private static boolean shouldTriggerManualGC() {
        if (manualGCTriggered > 0) {
            GCEvent lastManualGC = gcHistory.stream()
                .filter(e -> e.isManual)
                .reduce((first, second) -> second)
                .orElse(null);
            
            if (lastManualGC != null) {
                long timeSinceLastManualGC = System.currentTimeMillis() - lastManualGC.timestamp;
                return timeSinceLastManualGC > 60000;
            }
        }
        return true;
    }

    private static void triggerManualGC() {
        LOGGER.info("Triggering manual garbage collection to free memory");
        System.gc();
        manualGCTriggered++;
        
        // The manual event has duration 0 and count 1, so it adds nothing to recentGCTime or to
        // the duration sum in getGCPressure. It does add a timestamp to the pressure span.
        GCEvent event = new GCEvent(System.currentTimeMillis(), 0, 1);
        event.isManual = true;
        gcHistory.add(event);
    }

    /**
     * Gets comprehensive garbage collection statistics.
     *
     * @return map containing GC statistics
     */
    public static Map<String, Object> getStatistics() {
        Map<String, Object> stats = new HashMap<>();
        stats.put("totalGCTime", totalGCTime);
        stats.put("totalGCCount", totalGCCount);
        // The totals come from the last sample, not live reads, and the average uses integer
        // division: 1,050 ms over 100 collections gives 10.
        stats.put("averageGCTime", totalGCCount > 0 ? totalGCTime / totalGCCount : 0);
        stats.put("manualGCTriggered", manualGCTriggered);
        stats.put("recentGCEvents", gcHistory.size());
        
        long recentGCTime = 0;
        long oneMinuteAgo = System.currentTimeMillis() - 60000;
        for (GCEvent event : gcHistory) {
            if (event.timestamp > oneMinuteAgo) {
                recentGCTime += event.duration;
            }
        }
        stats.put("recentGCTime", recentGCTime);
        
        Map<String, Object> gcDetails = new HashMap<>();
        for (GarbageCollectorMXBean gcBean : gcBeans) {
            Map<String, Object> beanInfo = new HashMap<>();
            beanInfo.put("count", gcBean.getCollectionCount());
            beanInfo.put("time", gcBean.getCollectionTime());
            gcDetails.put(gcBean.getName(), beanInfo);
        }
        stats.put("gcDetails", gcDetails);
        
        return stats;
    }

    /**
     * Gets recent garbage collection events.
     *
     * @param count the number of recent events to return
     * @return list of recent GC events
     */
    public static java.util.List<GCEvent> getRecentGCEvents(int count) {
        int size = gcHistory.size();
        // A count larger than the history returns all of it, as a copy that later ticks do not
        // change. A negative count pushes start past size, and subList throws.
        int start = Math.max(0, size - count);
        return new ArrayList<>(gcHistory.subList(start, size));
    }

    /**
     * Calculates GC pressure based on recent activity.
     *
     * @return GC pressure as a percentage
     */
    public static double getGCPressure() {
        if (gcHistory.size() < 5) {
            return 0;
        }
        
        long totalDuration = 0;
        long totalInterval = 0;
        long lastTimestamp = 0;
        
        // Walks back from the newest entry over at most 10 entries. Every visited duration is
        // summed, but intervals are taken only between neighbours: for example, 10 events spanning
        // 9,000 ms with 900 ms of collection give 10%.
        for (int i = gcHistory.size() - 1; i >= Math.max(0, gcHistory.size() - 10); i--) {
            GCEvent event = gcHistory.get(i);
            totalDuration += event.duration;
            
            if (lastTimestamp != 0) {
                totalInterval += lastTimestamp - event.timestamp;
            }
            lastTimestamp = event.timestamp;
        }
        
        // Events that all share one timestamp give a zero span, which is reported as 0 instead of
        // dividing by zero.
        if (totalInterval == 0) {
            return 0;
        }
        
        return (totalDuration / (double) totalInterval) * 100;
    }

    /**
     * Clears GC statistics and history.
     */
    public static void reset() {
        // lastCheckTime and the totals are kept. Setting lastGCCount back to -1 makes the next
        // sample a new baseline instead of an interval that spans the reset.
        gcHistory.clear();
        manualGCTriggered = 0;
        lastGCTime = 0;
        lastGCCount = -1;
        LOGGER.info("GC optimizer reset");
    }

    /**
     * Represents a single garbage collection event.
     */
    public static class GCEvent {
        public final long timestamp;
        public final long duration;
        public final long count;
        public boolean isManual = false;

        /**
         * Creates a new GC event.
         *
         * @param timestamp the time of the GC event
         * @param duration the duration of the GC in milliseconds
         * @param count the number of collections
         */
        public GCEvent(long timestamp, long duration, long count) {
            this.timestamp = timestamp;
            this.duration = duration;
            this.count = count;
        }
        
        @Override
        public String toString() {
            return String.format("[%tF %<tT] %d collections, %dms%s", 
                new Date(timestamp), count, duration, 
                isManual ? " (manual)" : "");
        }
    }
}
