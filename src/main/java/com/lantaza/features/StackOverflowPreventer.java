/*
 * Guards recursive code with a depth counter for each thread and method, kept in a concurrent map
 * under the key "threadName:methodName". checkRecursion raises the count and refuses a call once
 * it would go past 100, and warnings for each key are limited to one every 5 seconds. Each call
 * that checkRecursion allows must be paired with exitRecursion. A refused call undoes its own
 * increment and needs no exit. safeRecursiveCall wraps a Supplier with that pairing and returns a
 * default value when the call is refused.
 */
package com.lantaza.features;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.slf4j.Logger;

public class StackOverflowPreventer {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * An entry exists only while that thread has at least one active tracked call of that method;
     * exitRecursion removes it at depth 1.
     */
    private static final Map<String, Integer> recursionDepth = new ConcurrentHashMap<>();
    private static final Map<String, Long> lastWarningTime = new ConcurrentHashMap<>();
    private static final int MAX_RECURSION_DEPTH = 100;
    private static final long WARNING_COOLDOWN = 5000; // 5 seconds

    /**
     * Only increased inside the class lock in checkRecursion.
     */
    private static int totalPreventions = 0;

    /**
     * Check if execution should continue (returns false to stop recursion)
     */
    public static boolean checkRecursion(String methodName) {
        String threadName = Thread.currentThread().getName();
        String key = threadName + ":" + methodName;

        // compute is atomic for the key: an absent entry becomes 1, otherwise the count rises by
        // 1.
        Integer currentDepth = recursionDepth.compute(key, (k, v) -> v == null ? 1 : v + 1);

        // Up to 100 nested entries are allowed; the 101st is refused.
        if (currentDepth > MAX_RECURSION_DEPTH) {
            long currentTime = System.currentTimeMillis();
            Long lastWarn = lastWarningTime.get(key);

            // Example: warned at t=0, a refusal at 3000 ms logs nothing, and one at 5001 ms logs
            // again and restarts the cooldown.
            if (lastWarn == null || (currentTime - lastWarn) > WARNING_COOLDOWN) {
                LOGGER.error("CRITICAL: Potential stack overflow detected in {} (depth: {})", methodName, currentDepth);
                lastWarningTime.put(key, currentTime);
            }
            synchronized (StackOverflowPreventer.class) {
                totalPreventions++;
            }

            // Undo this call's count (the outer frames keep theirs) and prevent further recursion
            recursionDepth.put(key, currentDepth - 1);
            return false;
        }

        return true;
    }

    /**
     * Exit recursion level
     */
    public static void exitRecursion(String methodName) {
        String threadName = Thread.currentThread().getName();
        String key = threadName + ":" + methodName;

        // At depth 1 the mapping is removed. An exit with no entry stays absent instead of going
        // negative, which also covers exits that follow a reset().
        recursionDepth.compute(key, (k, v) -> v != null && v > 1 ? v - 1 : null);
    }

    /**
     * Get statistics
     */
    public static Map<String, Object> getStatistics() {
        Map<String, Object> stats = new HashMap<>();
        stats.put("totalPreventions", totalPreventions);
        // Counts keys, that is thread-and-method pairs with depth 1 or more, not the total number
        // of frames.
        stats.put("activeRecursions", recursionDepth.size());
        stats.put("maxCurrentDepth", getMaxCurrentDepth());
        return stats;
    }

    private static int getMaxCurrentDepth() {
        // Returns 0 when nothing is being tracked.
        return recursionDepth.values().stream().max(Integer::compareTo).orElse(0);
    }

    /**
     * Get active recursion calls
     */
    public static List<String> getActiveRecursions() {
        List<String> active = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : recursionDepth.entrySet()) {
            // Lists only keys deeper than 10, for example "main:foo (depth: 11)".
            if (entry.getValue() > 10) {
                active.add(entry.getKey() + " (depth: " + entry.getValue() + ")");
            }
        }
        return active;
    }

    /**
     * Reset all tracking
     */
    public static void reset() {
        // Calls already in progress keep running; their later exitRecursion calls find no entry
        // and leave it absent.
        recursionDepth.clear();
        lastWarningTime.clear();
        totalPreventions = 0;
        LOGGER.info("Stack overflow preventer reset");
    }

    /**
     * Safe recursive call helper
     */
    public static <T> T safeRecursiveCall(String methodName, Supplier<T> supplier, T defaultValue) {
        if (checkRecursion(methodName)) {
            try {
                // The finally block decrements the count even when the supplier throws, so a
                // failed call does not leave its depth raised.
                return supplier.get();
            } finally {
                exitRecursion(methodName);
            }
        } else {
            // There is no exitRecursion here because checkRecursion already undid this call's
            // increment.
            LOGGER.warn("Recursion prevented for {}, returning default value", methodName);
            return defaultValue;
        }
    }
}
