/*
 * Tracks free space on the partition holding the working directory given by user.dir. tick runs
 * checkDiskSpace at most once a minute. A check logs an error below 512 MB free or a warning below
 * 1 GB, counts that warning, records the lowest free space seen, and warns separately when the
 * partition is over 95% full. The query methods read the file system fresh on each call instead of
 * using the last check; they fall back to a partial map, false or "Unknown" when it throws.
 */
package com.lantaza.features;

import com.mojang.logging.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

public class DiskSpaceMonitor {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static long lastCheckTime = 0;
    private static final long CHECK_INTERVAL = 60000; // Check every 60 seconds
    /**
     * Thresholds are in bytes; 1024 * 1024 * 1024 is 1073741824, which still fits in an int.
     */
    private static final long WARNING_THRESHOLD = 1024 * 1024 * 1024; // 1 GB
    private static final long CRITICAL_THRESHOLD = 512 * 1024 * 1024; // 512 MB

    /**
     * Long.MAX_VALUE stands for "no check yet"; getStatistics reports it as 0.
     */
    private static long minFreeSpace = Long.MAX_VALUE;
    /**
     * Bumped once per check below 1 GB, so a disk that stays low adds one each minute.
     */
    private static int lowSpaceWarnings = 0;

    public static void tick() {
        long currentTime = System.currentTimeMillis();

        if (currentTime - lastCheckTime < CHECK_INTERVAL) {
            return;
        }

        lastCheckTime = currentTime;
        checkDiskSpace();
    }

    private static void checkDiskSpace() {
        try {
            // Check disk space for the game directory
            File gameDir = new File(System.getProperty("user.dir"));
            // Per java.io.File, getFreeSpace and getTotalSpace return 0 when the path names no
            // partition.
            long freeSpace = gameDir.getFreeSpace();
            long totalSpace = gameDir.getTotalSpace();

            minFreeSpace = Math.min(minFreeSpace, freeSpace);

            // Critical is tested first, so 300 MB free logs only the error and 700 MB only the
            // warning.
            if (freeSpace < CRITICAL_THRESHOLD) {
                LOGGER.error("CRITICAL: Only {} MB of disk space remaining! Game may crash!",
                    freeSpace / 1024 / 1024);
                lowSpaceWarnings++;
            } else if (freeSpace < WARNING_THRESHOLD) {
                LOGGER.warn("WARNING: Low disk space detected: {} MB remaining",
                    freeSpace / 1024 / 1024);
                lowSpaceWarnings++;
            }

            // Also check if we're using too much space
            double usagePercent = ((double) (totalSpace - freeSpace) / totalSpace) * 100.0;
            if (usagePercent > 95.0) {
                LOGGER.warn("Disk usage is at {}%", String.format("%.1f", usagePercent));
            }

        } catch (Exception e) {
            LOGGER.error("Error checking disk space", e);
        }
    }

    public static Map<String, Object> getStatistics() {
        Map<String, Object> stats = new HashMap<>();

        try {
            File gameDir = new File(System.getProperty("user.dir"));
            long freeSpace = gameDir.getFreeSpace();
            long totalSpace = gameDir.getTotalSpace();
            long usedSpace = totalSpace - freeSpace;

            stats.put("freeSpaceMB", freeSpace / 1024 / 1024);
            stats.put("totalSpaceMB", totalSpace / 1024 / 1024);
            stats.put("usedSpaceMB", usedSpace / 1024 / 1024);
            stats.put("usagePercent", (double) usedSpace / totalSpace * 100.0);
            // Maps the MAX_VALUE sentinel to 0 before converting bytes to MB.
            stats.put("minFreeSpaceMB", minFreeSpace == Long.MAX_VALUE ? 0 : minFreeSpace / 1024 / 1024);
            stats.put("lowSpaceWarnings", lowSpaceWarnings);
            stats.put("isCritical", freeSpace < CRITICAL_THRESHOLD);
            stats.put("isLow", freeSpace < WARNING_THRESHOLD);

        } catch (Exception e) {
            LOGGER.error("Error getting disk space statistics", e);
        }

        return stats;
    }

    public static boolean isCriticallyLow() {
        try {
            File gameDir = new File(System.getProperty("user.dir"));
            return gameDir.getFreeSpace() < CRITICAL_THRESHOLD;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isLow() {
        try {
            File gameDir = new File(System.getProperty("user.dir"));
            return gameDir.getFreeSpace() < WARNING_THRESHOLD;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getFormattedSpace() {
        try {
            File gameDir = new File(System.getProperty("user.dir"));
            long freeSpace = gameDir.getFreeSpace();
            long totalSpace = gameDir.getTotalSpace();

            // Formats used space over total, for example "12.50 GB / 100.00 GB".
            return formatBytes(totalSpace - freeSpace) + " / " + formatBytes(totalSpace);
        } catch (Exception e) {
            return "Unknown";
        }
    }

    private static String formatBytes(long bytes) {
        // Each step divides by 1024; example: 1536 bytes gives "1.50 KB".
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return String.format("%.2f KB", bytes / 1024.0);
        if (bytes < 1024 * 1024 * 1024) return String.format("%.2f MB", bytes / 1024.0 / 1024.0);
        return String.format("%.2f GB", bytes / 1024.0 / 1024.0 / 1024.0);
    }

    public static void reset() {
        minFreeSpace = Long.MAX_VALUE;
        lowSpaceWarnings = 0;
        LOGGER.info("Disk space monitor reset");
    }
}
