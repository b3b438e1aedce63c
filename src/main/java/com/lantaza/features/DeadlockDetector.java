/*
 * Watches the JVM for deadlocked threads through the platform ThreadMXBean. tick throttles checks
 * to one every 15 seconds. A check that finds deadlocked threads bumps a counter, logs a
 * per-thread report and keeps it in a history capped at ten entries. getStatistics,
 * getThreadSummary and hasDeadlocks query the bean on every call, outside the throttle. State is
 * static; reset clears the counter and history but not the check timer.
 */
package com.lantaza.features;

import com.mojang.logging.LogUtils;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class DeadlockDetector {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
    /**
     * Zero makes the first tick check at once.
     */
    private static long lastCheckTime = 0;
    private static final long CHECK_INTERVAL = 15000; // Check every 15 seconds
    /**
     * Counts checks that found a deadlock, not threads, so a deadlock that persists is counted
     * again on every 15-second check.
     */
    private static int deadlocksDetected = 0;
    private static final List<String> deadlockHistory = new ArrayList<>();

    public static void tick() {
        long currentTime = System.currentTimeMillis();

        // Example: lastCheckTime 100000 and a tick at 110000 give 10000 < 15000 and return; a tick
        // at 115000 runs the check.
        if (currentTime - lastCheckTime < CHECK_INTERVAL) {
            return;
        }

        lastCheckTime = currentTime;
        checkForDeadlocks();
    }

    private static void checkForDeadlocks() {
        // Null when no thread is deadlocked.
        long[] deadlockedThreads = threadMXBean.findDeadlockedThreads();

        if (deadlockedThreads != null && deadlockedThreads.length > 0) {
            deadlocksDetected++;
            LOGGER.error("CRITICAL: Deadlock detected involving {} threads!", deadlockedThreads.length);

            // The two true flags request locked monitors and locked synchronizers; entries can be
            // null for threads that have ended.
            ThreadInfo[] threadInfos = threadMXBean.getThreadInfo(deadlockedThreads, true, true);
            StringBuilder deadlockInfo = new StringBuilder();
            deadlockInfo.append("Deadlock detected:\n");

            for (ThreadInfo threadInfo : threadInfos) {
                if (threadInfo != null) {
                    deadlockInfo.append("Thread: ").append(threadInfo.getThreadName())
                               .append(" (ID: ").append(threadInfo.getThreadId()).append(")\n");
                    deadlockInfo.append("  State: ").append(threadInfo.getThreadState()).append("\n");

                    // getLockName is null when the thread is not blocked or waiting on a lock.
                    if (threadInfo.getLockName() != null) {
                        deadlockInfo.append("  Waiting on lock: ").append(threadInfo.getLockName()).append("\n");
                    }

                    if (threadInfo.getLockOwnerName() != null) {
                        deadlockInfo.append("  Lock owned by: ").append(threadInfo.getLockOwnerName()).append("\n");
                    }
                }
            }

            String deadlockStr = deadlockInfo.toString();
            LOGGER.error(deadlockStr);
            addToHistory(deadlockStr);
        }
    }

    private static void addToHistory(String deadlockInfo) {
        // Each entry is prefixed with the epoch-millisecond time it was recorded.
        deadlockHistory.add(System.currentTimeMillis() + ": " + deadlockInfo);

        // Keep only last 10 deadlocks
        if (deadlockHistory.size() > 10) {
            // Drops the oldest so only the last 10 reports remain.
            deadlockHistory.remove(0);
        }
    }

    public static Map<String, Object> getStatistics() {
        Map<String, Object> stats = new HashMap<>();
        stats.put("deadlocksDetected", deadlocksDetected);
        // Thread.activeCount estimates threads in the current thread group only, while
        // threadStates counts all live thread ids from the bean, so the two figures can differ.
        stats.put("totalThreads", Thread.activeCount());
        stats.put("hasDeadlockHistory", !deadlockHistory.isEmpty());

        // Get thread states
        Map<Thread.State, Integer> threadStates = new HashMap<>();
        // Threads that end between getAllThreadIds and getThreadInfo come back null and are
        // skipped below.
        ThreadInfo[] allThreads = threadMXBean.getThreadInfo(threadMXBean.getAllThreadIds());

        for (ThreadInfo threadInfo : allThreads) {
            if (threadInfo != null) {
                threadStates.merge(threadInfo.getThreadState(), 1, Integer::sum);
            }
        }

        stats.put("threadStates", threadStates);
        return stats;
    }

    public static List<String> getDeadlockHistory() {
        // Copy, so callers cannot change the history.
        return new ArrayList<>(deadlockHistory);
    }

    public static List<Map<String, Object>> getThreadSummary() {
        List<Map<String, Object>> threads = new ArrayList<>();

        ThreadInfo[] allThreads = threadMXBean.getThreadInfo(threadMXBean.getAllThreadIds(), 5);

        for (ThreadInfo threadInfo : allThreads) {
            if (threadInfo != null) {
                Map<String, Object> threadData = new HashMap<>();
                threadData.put("name", threadInfo.getThreadName());
                threadData.put("id", threadInfo.getThreadId());
                threadData.put("state", threadInfo.getThreadState().toString());
                // getBlockedTime returns -1 when thread contention monitoring is not enabled.
                threadData.put("blocked", threadInfo.getBlockedTime());
                threads.add(threadData);
            }
        }

        return threads;
    }

    public static boolean hasDeadlocks() {
        // Not throttled and does not record history or bump the counter.
        long[] deadlockedThreads = threadMXBean.findDeadlockedThreads();
        return deadlockedThreads != null && deadlockedThreads.length > 0;
    }

    public static void reset() {
        deadlocksDetected = 0;
        deadlockHistory.clear();
        LOGGER.info("Deadlock detector reset");
    }
}
