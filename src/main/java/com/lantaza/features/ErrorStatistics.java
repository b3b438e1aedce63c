/*
 * Keeps per-instance crash and error tallies for a session. recordCrash bumps both a lifetime
 * total and a session count, and recordError counts errors per mod id and keeps the last 100 error
 * records. clearStatistics starts a new session by zeroing the session count, mod counts and
 * recent errors while leaving totalCrashes. Getters hand out copies of the collections.
 */
package com.lantaza.features;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class ErrorStatistics {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Kept across clearStatistics; only sessionCrashes is zeroed there.
     */
    private int totalCrashes = 0;
    private int sessionCrashes = 0;
    private final Map<String, Integer> errorsByMod = new HashMap<>();
    private final List<ErrorRecord> recentErrors = new ArrayList<>();
    private long sessionStartTime = System.currentTimeMillis();

    public void recordCrash() {
        totalCrashes++;
        sessionCrashes++;
        LOGGER.info("Crash recorded. Total: {}, Session: {}", totalCrashes, sessionCrashes);
    }

    public void recordError(String modId, String errorType) {
        // Counts accumulate across calls until clearStatistics; example: three calls for one mod
        // id leave 3.
        errorsByMod.put(modId, errorsByMod.getOrDefault(modId, 0) + 1);
        recentErrors.add(new ErrorRecord(modId, errorType, System.currentTimeMillis()));

        // Keep only last 100 errors
        if (recentErrors.size() > 100) {
            // Drops the oldest record so the list holds at most 100 entries.
            recentErrors.remove(0);
        }
    }

    public int getTotalCrashes() {
        return totalCrashes;
    }

    public int getSessionCrashes() {
        return sessionCrashes;
    }

    public Map<String, Integer> getErrorsByMod() {
        return new HashMap<>(errorsByMod);
    }

    public List<ErrorRecord> getRecentErrors() {
        return new ArrayList<>(recentErrors);
    }

    /**
     * Milliseconds since construction or the last clearStatistics.
     */
    public long getSessionDuration() {
        return System.currentTimeMillis() - sessionStartTime;
    }

    /**
     * Returns the mod id with the most errors, or "None" when none are recorded; ties go by
     * HashMap iteration order.
     */
    public String getMostProblematicMod() {
        return errorsByMod.entrySet().stream()
            .max(Map.Entry.comparingByValue())
            .map(Map.Entry::getKey)
            .orElse("None");
    }

    public void clearStatistics() {
        sessionCrashes = 0;
        errorsByMod.clear();
        recentErrors.clear();
        // Restarting the clock makes getSessionDuration measure from this call.
        sessionStartTime = System.currentTimeMillis();
        LOGGER.info("Statistics cleared");
    }

    public static class ErrorRecord {
        public final String modId;
        public final String errorType;
        public final long timestamp;

        public ErrorRecord(String modId, String errorType, long timestamp) {
            this.modId = modId;
            this.errorType = errorType;
            this.timestamp = timestamp;
        }
    }
}
