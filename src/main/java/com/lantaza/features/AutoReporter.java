/*
 * Writes a plain-text crash report into a lantaza_reports folder that the constructor creates, so
 * generateReport can run any number of times after construction. Each call gathers JVM and OS
 * properties, values read from Minecraft.m_91087_(), the Forge mod list, and data from
 * FeatureManager's performance monitor and error statistics, in that fixed order, then logs the
 * file name.
 */
package com.lantaza.features;

import com.mojang.logging.LogUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;

/**
 * 自动报告系统
 * 自动生成详细崩溃报告
 */
public class AutoReporter {
    private static final Logger LOGGER = LogUtils.getLogger();

    // 报告保存目录
    private File reportsDirectory;

    /**
     * The relative path resolves against the process working directory; the folder is only created
     * here, so generateReport assumes it still exists.
     */
    public AutoReporter() {
        this.reportsDirectory = new File("lantaza_reports");
        if (!reportsDirectory.exists()) {
            reportsDirectory.mkdirs();
        }
    }

    /**
     * 生成详细的崩溃报告
     */
    public void generateReport() {
        // Names are unique only to the second: a report started within the same second gets the
        // same name, and FileWriter truncates the existing file.
        String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
        File reportFile = new File(reportsDirectory, "crash_report_" + timestamp + ".txt");

        try (BufferedWriter writer = new BufferedWriter(new FileWriter(reportFile))) {
            writer.write("=== LantaZa Crash Report ===\n");
            writer.write("Generated: " + new Date() + "\n\n");

            writer.write("--- System Information ---\n");
            writer.write("Java Version: " + System.getProperty("java.version") + "\n");
            writer.write("OS: " + System.getProperty("os.name") + " " + System.getProperty("os.version") + "\n");
            writer.write("CPU Cores: " + Runtime.getRuntime().availableProcessors() + "\n");
            // Integer division rounds down to whole mebibytes, e.g. 4294967296 bytes gives 4096
            // MB.
            writer.write("Max Memory: " + Runtime.getRuntime().maxMemory() / 1024L / 1024L + " MB\n\n");

            Minecraft mc = Minecraft.m_91087_();
            writer.write("--- Minecraft Information ---\n");
            writer.write("Version: " + mc.m_91388_() + "\n");
            writer.write("FPS: " + mc.m_260875_() + "\n\n");

            writer.write("--- Loaded Mods ---\n");
            // forEach takes a Consumer that cannot throw checked exceptions, so each write is
            // wrapped; a failed line is logged and the loop goes on with the next mod.
            ModList.get().getMods().forEach(modInfo -> {
                try {
                    writer.write(modInfo.getModId() + " - " + modInfo.getVersion() + "\n");
                } catch (IOException e) {
                    LOGGER.error("Error writing mod info", e);
                }
            });

            writer.write("\n--- Performance Data ---\n");
            var perf = FeatureManager.getPerformanceMonitor().getPerformanceData();
            writer.write("Current FPS: " + perf.fps + "\n");
            // One decimal place then a literal percent sign, e.g. 63.27 prints as 63.3%.
            writer.write("Memory Usage: " + String.format("%.1f%%", perf.getMemoryUsagePercent()) + "\n");

            writer.write("\n--- Statistics ---\n");
            var stats = FeatureManager.getErrorStatistics();
            writer.write("Total Crashes: " + stats.getTotalCrashes() + "\n");
            writer.write("Session Crashes: " + stats.getSessionCrashes() + "\n");
            writer.write("Most Problematic Mod: " + stats.getMostProblematicMod() + "\n");

            LOGGER.info("Crash report generated: {}", reportFile.getName());
        } catch (IOException e) {
            // An IOException at any step ends the report with whatever was already written;
            // try-with-resources still closes the writer first.
            LOGGER.error("Failed to generate crash report", e);
        }
    }

    /**
     * 获取报告保存目录
     */
    public File getReportsDirectory() {
        return reportsDirectory;
    }
}
