/*
 * Keeps an in-memory record of reported crashes and flags repeats. recordCrash stores each crash
 * in a history capped at 100 entries, bumps a per-cause counter and appends a time to a per-cause
 * list. It then runs analyzePattern, which logs errors when one cause fires three times within
 * five minutes or when three or more stored crashes have similar stack traces. All state is
 * static, shared by every caller until reset clears it. detectPatterns, getRecentCrashes and the
 * other history queries see only the capped history, while getMostCommonCause and isPredictedCrash
 * read the counters, which keep growing.
 */
package com.lantaza.features;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;

public class CrashPatternAnalyzer {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Oldest first; recordCrash drops index 0 once the size passes MAX_HISTORY_SIZE, so at most
     * 100 entries are kept.
     */
    private static final List<CrashPattern> crashHistory = new ArrayList<>();
    /**
     * Counts every crash per cause since the last reset, including crashes already dropped from
     * crashHistory, so it can exceed the counts detectPatterns sees.
     */
    private static final Map<String, Integer> crashCauses = new ConcurrentHashMap<>();
    /**
     * Times per cause in arrival order; analyzePattern reads only the last three of each list.
     */
    private static final Map<String, List<Long>> crashTimestamps = new ConcurrentHashMap<>();
    private static final int MAX_HISTORY_SIZE = 100;

    public static void recordCrash(String cause, String stackTrace, String suspectedMod) {
        CrashPattern pattern = new CrashPattern(System.currentTimeMillis(), cause, stackTrace, suspectedMod);

        // The crash is added before analyzePattern runs, so the similarity count there includes
        // this crash itself.
        crashHistory.add(pattern);
        if (crashHistory.size() > MAX_HISTORY_SIZE) {
            crashHistory.remove(0);
        }

        // Update crash causes
        crashCauses.merge(cause, 1, Integer::sum);

        // Update timestamps for pattern detection
        crashTimestamps.computeIfAbsent(cause, k -> new ArrayList<>())
            .add(System.currentTimeMillis());

        // Analyze patterns
        analyzePattern(pattern);
    }

    private static void analyzePattern(CrashPattern pattern) {
        // Check for repeating crashes in short time
        List<Long> timestamps = crashTimestamps.get(pattern.cause);
        // Example: one cause recorded at 0, 60000 and 120000 ms gives a gap of 120000 and logs; a
        // fourth at 400000 is compared with 60000, gives 340000 and does not log.
        if (timestamps != null && timestamps.size() >= 3) {
            long timeDiff = timestamps.get(timestamps.size() - 1) -
                          timestamps.get(timestamps.size() - 3);
            if (timeDiff < 300000) { // 3 crashes in 5 minutes
                LOGGER.error("WARNING: {} crashes in last 5 minutes with cause: {}",
                           timestamps.size(), pattern.cause);
            }
        }

        // Check for similar stack traces
        long similarCount = crashHistory.stream()
            .filter(p -> isSimilarStackTrace(p.stackTrace, pattern.stackTrace))
            .count();

        // A trace with at least three lines always matches itself, so 3 here means two earlier
        // similar crashes remain in the history; a null or shorter trace matches nothing, not even
        // itself.
        if (similarCount >= 3) {
            LOGGER.error("PATTERN DETECTED: Similar crashes occurred {} times", similarCount);
            LOGGER.error("Common cause: {}", pattern.cause);
            if (pattern.suspectedMod != null) {
                LOGGER.error("Suspected mod: {}", pattern.suspectedMod);
            }
        }
    }

    private static boolean isSimilarStackTrace(String trace1, String trace2) {
        if (trace1 == null || trace2 == null) return false;

        // Simple similarity check - look for common lines
        String[] lines1 = trace1.split("\n");
        String[] lines2 = trace2.split("\n");

        if (lines1.length < 3 || lines2.length < 3) return false;

        // Check if first 3 lines are similar
        int matchCount = 0;
        // Both arrays have at least three lines by this point, so the bound is always 3.
        for (int i = 0; i < Math.min(3, Math.min(lines1.length, lines2.length)); i++) {
            if (lines1[i].equals(lines2[i])) {
                matchCount++;
            }
        }

        return matchCount >= 2;
    }

    /**
     * totalCrashes is capped at 100 by the history limit, while uniqueCauses counts every cause
     * seen since reset.
     */
    public static Map<String, Object> getStatistics() {
        Map<String, Object> stats = new HashMap<>();
        stats.put("totalCrashes", crashHistory.size());
        stats.put("uniqueCauses", crashCauses.size());
        stats.put("mostCommonCause", getMostCommonCause());
        stats.put("patternsDetected", detectPatterns().size());
        return stats;
    }

    /**
     * Formats the top cause as, for example, "X (4 times)" for a count of 4, or returns "none"
     * when nothing is recorded. Ties go by map iteration order.
     */
    private static String getMostCommonCause() {
        return crashCauses.entrySet().stream()
            .max(Map.Entry.comparingByValue())
            .map(entry -> entry.getKey() + " (" + entry.getValue() + " times)")
            .orElse("none");
    }

    /**
     * Only the last 100 crashes count. A cause with three or more entries yields "cause (occurred
     * n times)", and the list order follows HashMap iteration.
     */
    public static List<String> detectPatterns() {
        List<String> patterns = new ArrayList<>();

        // Count recorded crashes per cause
        Map<String, Long> causeCounts = new HashMap<>();
        for (CrashPattern crash : crashHistory) {
            causeCounts.merge(crash.cause, 1L, Long::sum);
        }

        for (Map.Entry<String, Long> entry : causeCounts.entrySet()) {
            if (entry.getValue() >= 3) {
                patterns.add(entry.getKey() + " (occurred " + entry.getValue() + " times)");
            }
        }

        return patterns;
    }

    public static List<CrashPattern> getRecentCrashes(int count) {
        int size = crashHistory.size();
        // Example: size 10 and count 3 give start 7, so entries 7 to 9 come back oldest first; a
        // count of at least the size returns the whole history. The copy stays unchanged by later
        // recording.
        int start = Math.max(0, size - count);
        return new ArrayList<>(crashHistory.subList(start, size));
    }

    /**
     * Matches by substring, so a query matches every cause that contains it; the returned list is
     * unmodifiable.
     */
    public static List<CrashPattern> getCrashesByCause(String cause) {
        return crashHistory.stream()
            .filter(p -> p.cause.contains(cause))
            .toList();
    }

    /**
     * True once a cause has been recorded twice since reset, even if those crashes have left the
     * history.
     */
    public static boolean isPredictedCrash(String cause) {
        Integer count = crashCauses.get(cause);
        return count != null && count >= 2;
    }

    /**
     * Returns mods from the capped history in first-seen order, with duplicates and nulls removed.
     */
    public static List<String> getSuspectedMods() {
        return crashHistory.stream()
            .map(p -> p.suspectedMod)
            .filter(Objects::nonNull)
            .distinct()
            .toList();
    }

    public static void reset() {
        crashHistory.clear();
        crashCauses.clear();
        crashTimestamps.clear();
        LOGGER.info("Crash pattern analyzer reset");
    }

    /**
     * Immutable snapshot of one crash; timestamp is epoch milliseconds.
     */
    public static class CrashPattern {
        public final long timestamp;
        public final String cause;
        public final String stackTrace;
        public final String suspectedMod;

        public CrashPattern(long timestamp, String cause, String stackTrace, String suspectedMod) {
            this.timestamp = timestamp;
            this.cause = cause;
            this.stackTrace = stackTrace;
            this.suspectedMod = suspectedMod;
        }

        @Override
        public String toString() {
            // %tF prints the date and %<tT reuses the same Date argument for the time of day.
            return String.format("[%tF %<tT] %s (Mod: %s)",
                new Date(timestamp), cause, suspectedMod != null ? suspectedMod : "Unknown");
        }
    }
}
