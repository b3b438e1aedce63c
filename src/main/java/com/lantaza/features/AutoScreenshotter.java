/*
 * Captures screenshots through Minecraft's Screenshot helper for three triggers (crash, named
 * event, debug) and keeps a static, in-memory log of the last 100 captures. All state is static
 * and shared by every caller. Only captureOnEvent is throttled by the 5-second cooldown;
 * captureBeforeCrash and captureDebugScreenshot skip it and never move lastScreenshotTime, and
 * captureDebugScreenshot also ignores the enabled flag. Crash records get a "Crash: " reason
 * prefix that getCrashScreenshots filters on, while cleanOldScreenshots deletes crash_ and event_
 * files from disk by age.
 */
package com.lantaza.features;

import com.mojang.logging.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;

import org.slf4j.Logger;

/**
 * 自动截图器
 * 在崩溃前或特定事件发生时自动截图
 */
public class AutoScreenshotter {
    private static final Logger LOGGER = LogUtils.getLogger();

    private static boolean enabled = true;
    /**
     * Counts every capture since start or the last reset, unlike screenshotHistory, which is
     * capped at 100.
     */
    private static int screenshotsTaken = 0;
    private static final List<ScreenshotInfo> screenshotHistory = new ArrayList<>();
    /**
     * Stays 0 until the first event capture, so the first captureOnEvent call is never held back
     * by the cooldown.
     */
    private static long lastScreenshotTime = 0;
    private static final long SCREENSHOT_COOLDOWN = 5000; // 5秒冷却

    /**
     * 在崩溃前自动截图
     */
    public static void captureBeforeCrash(String reason) {
        if (!enabled) {
            return;
        }

        try {
            Minecraft mc = Minecraft.m_91087_();
            // A null result here ends the capture silently, with nothing counted or recorded.
            if (mc.m_91268_() == null) {
                return;
            }

            String filename = "crash_" + System.currentTimeMillis() + ".png";
            // The counter and history are updated as soon as this call returns; the lambda only
            // logs the saved name when the helper reports back.
            Screenshot.m_92295_(mc.f_91069_, filename, mc.m_91385_(),
                component -> LOGGER.info("Crash screenshot saved: {}", component.getString()));

            screenshotsTaken++;
            // The "Crash: " prefix is what getCrashScreenshots matches on.
            recordScreenshot("Crash: " + reason, filename);

        } catch (Exception e) {
            LOGGER.error("Failed to capture crash screenshot", e);
        }
    }

    /**
     * 在特定事件时截图
     */
    public static void captureOnEvent(String eventName) {
        if (!enabled) {
            return;
        }

        // 检查冷却
        long currentTime = System.currentTimeMillis();
        // Example: a capture at 10000 ms blocks further event captures until 15000 ms; a call at
        // 14999 returns with nothing recorded.
        if (currentTime - lastScreenshotTime < SCREENSHOT_COOLDOWN) {
            return;
        }

        try {
            Minecraft mc = Minecraft.m_91087_();
            // Both must be non-null, a stricter check than the crash and debug captures make.
            if (mc.m_91268_() == null || mc.f_91073_ == null) {
                return;
            }

            // Lower-cases and replaces spaces, so "Boss Fight" becomes
            // event_boss_fight_<millis>.png; other characters pass through unchanged.
            String filename = "event_" + eventName.toLowerCase().replace(" ", "_") + "_" + System.currentTimeMillis() + ".png";
            Screenshot.m_92295_(mc.f_91069_, filename, mc.m_91385_(),
                component -> LOGGER.info("Event screenshot saved: {}", component.getString()));

            screenshotsTaken++;
            recordScreenshot(eventName, filename);
            // Reached only when the capture did not throw, so a failed attempt does not start a
            // new cooldown.
            lastScreenshotTime = currentTime;

        } catch (Exception e) {
            LOGGER.error("Failed to capture event screenshot", e);
        }
    }

    /**
     * 手动调试截图
     */
    public static void captureDebugScreenshot() {
        try {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.m_91268_() == null) {
                return;
            }

            String filename = "debug_" + System.currentTimeMillis() + ".png";
            Screenshot.m_92295_(mc.f_91069_, filename, mc.m_91385_(),
                component -> LOGGER.info("Debug screenshot saved"));

            screenshotsTaken++;
            recordScreenshot("Debug", filename);

        } catch (Exception e) {
            LOGGER.error("Failed to capture debug screenshot", e);
        }
    }

    /**
     * 记录截图信息
     */
    private static void recordScreenshot(String reason, String path) {
        ScreenshotInfo info = new ScreenshotInfo(System.currentTimeMillis(), reason, path);
        screenshotHistory.add(info);

        // 只保留最近100条记录
        if (screenshotHistory.size() > 100) {
            // Removes the oldest entry, keeping at most 100 in insertion order.
            screenshotHistory.remove(0);
        }
    }

    /**
     * 获取统计信息
     */
    public static Map<String, Object> getStatistics() {
        Map<String, Object> stats = new HashMap<>();
        stats.put("enabled", enabled);
        stats.put("screenshotsTaken", screenshotsTaken);
        stats.put("recentScreenshots", screenshotHistory.size());
        return stats;
    }

    /**
     * 获取最近的截图记录
     */
    public static List<ScreenshotInfo> getRecentScreenshots(int count) {
        int size = screenshotHistory.size();
        // Clamps at 0, so asking for 10 with 3 recorded returns all 3; the result is a copy
        // detached from the history.
        int start = Math.max(0, size - count);
        return new ArrayList<>(screenshotHistory.subList(start, size));
    }

    /**
     * 获取崩溃前截图
     */
    public static List<ScreenshotInfo> getCrashScreenshots() {
        // Matches by reason prefix, so an event name beginning with "Crash:" passed to
        // captureOnEvent is included too; Stream.toList returns an unmodifiable list.
        return screenshotHistory.stream()
            .filter(info -> info.reason.startsWith("Crash:"))
            .toList();
    }

    /**
     * 启用/禁用自动截图
     */
    public static void setEnabled(boolean value) {
        enabled = value;
        LOGGER.info("Auto-screenshotter {}", enabled ? "enabled" : "disabled");
    }

    /**
     * 检查是否启用
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * 清理旧截图
     */
    public static void cleanOldScreenshots(int daysOld) {
        try {
            Minecraft mc = Minecraft.m_91087_();
            File screenshotDir = new File(mc.f_91069_, "screenshots");

            if (!screenshotDir.exists()) {
                return;
            }

            // The long cast keeps the product from overflowing int: 30 days is 2,592,000,000 ms,
            // above Integer.MAX_VALUE.
            long cutoffTime = System.currentTimeMillis() - ((long)daysOld * 24 * 60 * 60 * 1000);
            int deletedCount = 0;

            // listFiles returns null when the path is not a readable directory, which the check
            // below handles.
            File[] files = screenshotDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    // debug_ files are never deleted here; a file that cannot be deleted is simply
                    // not counted.
                    if (file.lastModified() < cutoffTime &&
                        (file.getName().startsWith("crash_") || file.getName().startsWith("event_"))) {
                        if (file.delete()) {
                            deletedCount++;
                        }
                    }
                }
            }

            if (deletedCount > 0) {
                LOGGER.info("Cleaned {} old screenshots", deletedCount);
            }

        } catch (Exception e) {
            LOGGER.error("Failed to clean old screenshots", e);
        }
    }

    /**
     * 重置统计信息
     */
    public static void reset() {
        // lastScreenshotTime and enabled are left untouched, so an active cooldown still applies
        // after reset.
        screenshotsTaken = 0;
        screenshotHistory.clear();
        LOGGER.info("Auto-screenshotter reset");
    }

    /**
     * 截图信息
     */
    public static class ScreenshotInfo {
        public final long timestamp;
        public final String reason;
        public final String path;

        public ScreenshotInfo(long timestamp, String reason, String path) {
            this.timestamp = timestamp;
            this.reason = reason;
            this.path = path;
        }

        @Override
        public String toString() {
            // %tF prints the date as year-month-day and %<tT reuses the same argument for
            // hour:minute:second.
            return String.format("[%tF %<tT] %s: %s", new Date(timestamp), reason, path);
        }
    }
}
