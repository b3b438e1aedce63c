/*
 * Gathers diagnostic data into a map of named sections: java, os, resources, disk, minecraft,
 * graphics and user, plus a collection time and uptime. The result is cached for one minute.
 * getSystemInfo does the collecting and caching, and generateSystemReport, logSystemInfo and
 * getQuickSummary all read through it. Those readers cast each section back to the map type that
 * getSystemInfo stored. clearCache forces the next call to collect again.
 */
package com.lantaza.features;

import com.mojang.logging.LogUtils;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;

/**
 * Collects comprehensive system information for diagnostic reports.
 * Provides detailed hardware, software, and Minecraft configuration data.
 */
public class SystemInfoCollector {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * A null value means there is no cache; together with lastCollectionTime it decides whether
     * getSystemInfo may reuse the stored map.
     */
    private static Map<String, Object> cachedSystemInfo = null;
    private static long lastCollectionTime = 0;
    private static final long CACHE_DURATION = 60000; // 1 minute cache

    /**
     * Collects all system information and returns as a map
     */
    public static Map<String, Object> getSystemInfo() {
        long currentTime = System.currentTimeMillis();

        // Return cached info if still valid
        if (cachedSystemInfo != null && (currentTime - lastCollectionTime) < CACHE_DURATION) {
            // The copy is shallow: the outer map is new, but the section maps inside are the
            // cached objects, so a caller that changes a section changes the cache too.
            return new HashMap<>(cachedSystemInfo);
        }

        Map<String, Object> info = new HashMap<>();

        // Java Information
        Map<String, String> javaInfo = new HashMap<>();
        // System.getProperty returns null for an unset key, and the report then prints "null" for
        // that entry.
        javaInfo.put("version", System.getProperty("java.version"));
        javaInfo.put("vendor", System.getProperty("java.vendor"));
        javaInfo.put("runtime", System.getProperty("java.runtime.name"));
        javaInfo.put("vm", System.getProperty("java.vm.name"));
        javaInfo.put("vmVersion", System.getProperty("java.vm.version"));
        info.put("java", javaInfo);

        // Operating System
        Map<String, String> osInfo = new HashMap<>();
        osInfo.put("name", System.getProperty("os.name"));
        osInfo.put("version", System.getProperty("os.version"));
        osInfo.put("arch", System.getProperty("os.arch"));
        info.put("os", osInfo);

        // System Resources
        Map<String, Object> resources = new HashMap<>();
        Runtime runtime = Runtime.getRuntime();
        resources.put("processors", runtime.availableProcessors());
        // Integer division truncates: 1,610,612,736 bytes gives 1536 MB, and 1,073,741,823 bytes
        // gives 1023 MB.
        resources.put("maxMemoryMB", runtime.maxMemory() / 1024 / 1024);
        resources.put("totalMemoryMB", runtime.totalMemory() / 1024 / 1024);
        resources.put("freeMemoryMB", runtime.freeMemory() / 1024 / 1024);
        // Total and free memory are read again here rather than reused, so usedMemoryMB may not
        // equal totalMemoryMB minus freeMemoryMB exactly.
        resources.put("usedMemoryMB", (runtime.totalMemory() - runtime.freeMemory()) / 1024 / 1024);

        // Try to get system load if available
        OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();
        // A negative load average means the value is unavailable, so the key is left out and the
        // report has no systemLoad line. The value is read twice, so the stored reading can differ
        // from the one tested.
        if (osBean.getSystemLoadAverage() >= 0) {
            resources.put("systemLoad", osBean.getSystemLoadAverage());
        }
        info.put("resources", resources);

        // Disk Information
        Map<String, Object> diskInfo = new HashMap<>();
        // Disk figures are for the file system that holds the working directory.
        File gameDir = new File(System.getProperty("user.dir"));
        // Truncated to whole GB, so a 1.9 GB total shows as 1.
        diskInfo.put("totalSpaceGB", gameDir.getTotalSpace() / 1024 / 1024 / 1024);
        diskInfo.put("freeSpaceGB", gameDir.getFreeSpace() / 1024 / 1024 / 1024);
        diskInfo.put("usableSpaceGB", gameDir.getUsableSpace() / 1024 / 1024 / 1024);
        info.put("disk", diskInfo);

        // Minecraft Information
        Map<String, String> mcInfo = new HashMap<>();
        Minecraft mc = Minecraft.m_91087_();
        mcInfo.put("version", mc.m_91388_());
        mcInfo.put("versionType", mc.m_91389_());
        // String.valueOf keeps this section typed as Map<String, String>, which the casts in
        // generateSystemReport depend on.
        mcInfo.put("windowWidth", String.valueOf(mc.m_91268_().m_85441_()));
        mcInfo.put("windowHeight", String.valueOf(mc.m_91268_().m_85442_()));
        mcInfo.put("fullscreen", String.valueOf(mc.m_91268_().m_85440_()));
        info.put("minecraft", mcInfo);

        // Graphics Settings
        Map<String, String> graphicsInfo = new HashMap<>();
        graphicsInfo.put("gpu", mc.f_91066_.m_232060_().m_231551_().toString());
        graphicsInfo.put("renderDistance", String.valueOf(mc.f_91066_.m_231984_().m_231551_()));
        graphicsInfo.put("maxFps", String.valueOf(mc.f_91066_.m_232035_().m_231551_()));
        graphicsInfo.put("vsync", String.valueOf(mc.f_91066_.m_231817_().m_231551_()));
        // The int returned by m_35965_ indexes the three-element array: 0 gives "All", 1 gives
        // "Decreased" and 2 gives "Minimal".
        graphicsInfo.put("particles", new String[] {"All", "Decreased", "Minimal"}[mc.f_91066_.m_231929_().m_231551_().m_35965_()]);
        info.put("graphics", graphicsInfo);

        // User Information
        Map<String, String> userInfo = new HashMap<>();
        // The user section and the uptime entry are stored in the map but generateSystemReport
        // prints neither of them.
        userInfo.put("name", System.getProperty("user.name"));
        userInfo.put("home", System.getProperty("user.home"));
        userInfo.put("dir", System.getProperty("user.dir"));
        info.put("user", userInfo);

        // Timestamp
        info.put("collectionTime", new Date(currentTime).toString());
        info.put("uptime", ManagementFactory.getRuntimeMXBean().getUptime());

        // Cache the result
        cachedSystemInfo = info;
        lastCollectionTime = currentTime;

        return new HashMap<>(info);
    }

    /**
     * Generates a comprehensive system report as a formatted string
     */
    public static String generateSystemReport() {
        // Sections come out in a fixed order, but the lines within each section follow HashMap
        // iteration order, not the order they were inserted.
        StringBuilder report = new StringBuilder();
        report.append("=== LantaZa System Information Report ===\n\n");

        Map<String, Object> info = getSystemInfo();

        // Java Info
        report.append("--- Java ---\n");
        // This unchecked cast assumes getSystemInfo stored this exact map type; changing a
        // section's value type there causes a ClassCastException when it is read here.
        @SuppressWarnings("unchecked")
        Map<String, String> javaInfo = (Map<String, String>) info.get("java");
        for (Map.Entry<String, String> entry : javaInfo.entrySet()) {
            report.append(String.format("%s: %s\n", entry.getKey(), entry.getValue()));
        }
        report.append("\n");

        // OS Info
        report.append("--- Operating System ---\n");
        @SuppressWarnings("unchecked")
        Map<String, String> osInfo = (Map<String, String>) info.get("os");
        for (Map.Entry<String, String> entry : osInfo.entrySet()) {
            report.append(String.format("%s: %s\n", entry.getKey(), entry.getValue()));
        }
        report.append("\n");

        // Resources
        report.append("--- System Resources ---\n");
        @SuppressWarnings("unchecked")
        Map<String, Object> resources = (Map<String, Object>) info.get("resources");
        for (Map.Entry<String, Object> entry : resources.entrySet()) {
            report.append(String.format("%s: %s\n", entry.getKey(), entry.getValue()));
        }
        report.append("\n");

        // Disk
        report.append("--- Disk Space ---\n");
        @SuppressWarnings("unchecked")
        Map<String, Object> diskInfo = (Map<String, Object>) info.get("disk");
        for (Map.Entry<String, Object> entry : diskInfo.entrySet()) {
            report.append(String.format("%s: %s\n", entry.getKey(), entry.getValue()));
        }
        report.append("\n");

        // Minecraft
        report.append("--- Minecraft ---\n");
        @SuppressWarnings("unchecked")
        Map<String, String> mcInfo = (Map<String, String>) info.get("minecraft");
        for (Map.Entry<String, String> entry : mcInfo.entrySet()) {
            report.append(String.format("%s: %s\n", entry.getKey(), entry.getValue()));
        }
        report.append("\n");

        // Graphics
        report.append("--- Graphics Settings ---\n");
        @SuppressWarnings("unchecked")
        Map<String, String> graphicsInfo = (Map<String, String>) info.get("graphics");
        for (Map.Entry<String, String> entry : graphicsInfo.entrySet()) {
            report.append(String.format("%s: %s\n", entry.getKey(), entry.getValue()));
        }
        report.append("\n");

        // Timestamp
        report.append("--- Report Generated ---\n");
        // A cached result repeats its original collection time, so the printed time can be up to
        // one minute old.
        report.append(info.get("collectionTime"));
        report.append("\n");

        return report.toString();
    }

    /**
     * Logs system information to the console
     */
    public static void logSystemInfo() {
        LOGGER.info("=== System Information ===");
        String report = generateSystemReport();
        // The blank separator lines are dropped and every other line is logged as its own entry.
        for (String line : report.split("\n")) {
            if (!line.trim().isEmpty()) {
                LOGGER.info(line);
            }
        }
    }

    /**
     * Clears the cache, forcing a fresh collection
     */
    public static void clearCache() {
        cachedSystemInfo = null;
        // Setting cachedSystemInfo to null is enough to force a new collection; this line also
        // resets the timestamp.
        lastCollectionTime = 0;
        LOGGER.info("System info cache cleared");
    }

    /**
     * Gets a quick summary of critical system information
     */
    public static String getQuickSummary() {
        Map<String, Object> info = getSystemInfo();

        @SuppressWarnings("unchecked")
        Map<String, String> osInfo = (Map<String, String>) info.get("os");

        @SuppressWarnings("unchecked")
        Map<String, String> javaInfo = (Map<String, String>) info.get("java");

        @SuppressWarnings("unchecked")
        Map<String, Object> resources = (Map<String, Object>) info.get("resources");

        // %d needs an integral argument; maxMemoryMB is stored as a long, while processors goes
        // through %s and is printed as-is.
        return String.format("%s %s | Java %s | %s cores | %dMB RAM",
            osInfo.get("name"),
            osInfo.get("arch"),
            javaInfo.get("version"),
            resources.get("processors"),
            resources.get("maxMemoryMB")
        );
    }
}
