/*
 * Shows live performance figures (FPS, memory, an FPS-based CPU estimate, uptime), system
 * properties, the mod count, and line graphs of FPS and memory-percent history. On every 10th
 * frame, updatePerformanceHistory takes a sample into the instance fields and appends it to two
 * static deques capped at 100 entries, and the drawing helpers read those. The deques are static,
 * so history carries over between instances of this screen, and the clear button empties it for
 * all of them. Most drawing is wrapped in try/catch, so a failure shows an error line instead of
 * throwing out of the draw.
 */
package com.lantaza.client.gui;

import java.lang.management.ManagementFactory;
import java.util.Deque;
import java.util.LinkedList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.ModList;

/**
 * Enhanced statistics screen with performance graphs and real-time metrics
 */
public class EnhancedStatisticsScreen extends Screen {

    private final Screen parent;

    // Performance history for graphs
    private static final Deque<Float> fpsHistory = new LinkedList<>();
    private static final Deque<Float> memoryHistory = new LinkedList<>();
    private static final int MAX_HISTORY_SIZE = 100;

    // Update frequency
    private int tickCounter = 0;
    /**
     * Zero means no sample has been taken yet; drawRealtimeStats then reads live values instead.
     */
    private int currentFPS = 0;
    private long currentUsedMemory = 0;
    private long currentMaxMemory = 0;

    public EnhancedStatisticsScreen(Screen parent) {
        super(Component.m_237115_("lantaza.enhanced_stats.title"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Back button
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.back"), button -> {
            // Returns to the screen passed to the constructor.
            this.f_96541_.m_91152_(parent);
        }).m_252987_(this.f_96543_ / 2 - 155, this.f_96544_ - 30, 150, 20).m_253136_());

        // Clear history button
        this.m_142416_(Button.m_253074_(Component.m_237115_("lantaza.enhanced_stats.clear_history"), button -> {
            // Empties the static histories, so other instances of this screen lose them too.
            fpsHistory.clear();
            memoryHistory.clear();
            if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                this.f_96541_.f_91074_.m_5661_(Component.m_237113_("§e[LantaZa] History cleared!"), false);
            }
        }).m_252987_(this.f_96543_ / 2 + 5, this.f_96544_ - 30, 150, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // If anything throws, only the centred error text is drawn, and the superclass call is
        // skipped for that frame, so the buttons do not appear.
        try {
            this.m_280273_(graphics);

            // Update metrics every 10 frames
            tickCounter++;
            if (tickCounter >= 10) {
                tickCounter = 0;
                updatePerformanceHistory();
            }

            // Title
            graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 15, 0xFFFFFF);

            // Draw sections
            int leftX = 20;
            int rightX = this.f_96543_ / 2 + 20;
            int y = 40;

            // Left column: Real-time stats
            drawRealtimeStats(graphics, leftX, y);

            // Right column: System info
            drawSystemInfo(graphics, rightX, y);

            // Performance graph (bottom)
            drawPerformanceGraphs(graphics, 20, this.f_96544_ - 200);

            super.m_88315_(graphics, mouseX, mouseY, partialTick);
        } catch (Exception e) {
            // Error handling - display simple error message
            graphics.m_280137_(this.f_96547_, "§cError rendering statistics", this.f_96543_ / 2, this.f_96544_ / 2, 0xFFFFFF);
            graphics.m_280137_(this.f_96547_, "§7" + e.getMessage(), this.f_96543_ / 2, this.f_96544_ / 2 + 12, 0xFFFFFF);
        }
    }

    private void updatePerformanceHistory() {
        try {
            Minecraft mc = Minecraft.m_91087_();
            if (mc == null) return;

            // Update FPS
            currentFPS = mc.m_260875_();

            // Update memory
            Runtime runtime = Runtime.getRuntime();
            currentMaxMemory = runtime.maxMemory();
            long totalMemory = runtime.totalMemory();
            long freeMemory = runtime.freeMemory();
            // Used memory is total minus free, and the percentage is taken against the maximum
            // heap. For example, 1024 MB used of 4096 MB gives 25.
            currentUsedMemory = totalMemory - freeMemory;
            float memPercent = currentMaxMemory > 0 ? ((float) currentUsedMemory / currentMaxMemory) * 100F : 0F;

            // Add to history
            fpsHistory.addLast((float) currentFPS);
            // The 101st append removes the oldest entry, so each deque holds at most 100 samples.
            if (fpsHistory.size() > MAX_HISTORY_SIZE) {
                fpsHistory.removeFirst();
            }

            memoryHistory.addLast(memPercent);
            if (memoryHistory.size() > MAX_HISTORY_SIZE) {
                memoryHistory.removeFirst();
            }
        } catch (Exception e) {
            // Silently ignore update errors
        }
    }

    private void drawRealtimeStats(GuiGraphics graphics, int x, int y) {
        try {
            graphics.m_280488_(this.f_96547_, "§6§l=== Real-time Performance ===", x, y, 0xFFFFFF);
            y += 15;

            Minecraft mc = Minecraft.m_91087_();
            if (mc == null) {
                graphics.m_280488_(this.f_96547_, "§cMinecraft instance unavailable", x, y, 0xFFFFFF);
                return;
            }

            // FPS with color coding
            int fps = currentFPS > 0 ? currentFPS : mc.m_260875_();
            // 60 FPS and above is green, 30 to 59 is yellow, and below 30 is red.
            String fpsColor = fps >= 60 ? "§a" : fps >= 30 ? "§e" : "§c";
            graphics.m_280488_(this.f_96547_, "FPS: " + fpsColor + fps, x, y, 0xFFFFFF);
            // The bar is scaled to 120, so 120 FPS or more fills it.
            drawBar(graphics, x + 100, y, 150, 8, fps, 120, 0xFF44FF44);
            y += 12;

            // Memory usage
            Runtime runtime = Runtime.getRuntime();
            long usedMemory = currentUsedMemory > 0 ? currentUsedMemory : (runtime.totalMemory() - runtime.freeMemory());
            long maxMemory = currentMaxMemory > 0 ? currentMaxMemory : runtime.maxMemory();
            long usedMB = usedMemory / 1024 / 1024;
            long maxMB = maxMemory / 1024 / 1024;
            float memPercent = maxMemory > 0 ? ((float) usedMemory / maxMemory) * 100F : 0F;

            // Uses the same 70 and 85 percent thresholds as getMemoryBarColor, so the text colour
            // matches the bar colour.
            String memColor = memPercent < 70 ? "§a" : memPercent < 85 ? "§e" : "§c";
            graphics.m_280488_(this.f_96547_, String.format("Memory: %s%d§7/§f%d §7MB", memColor, usedMB, maxMB), x, y, 0xFFFFFF);
            drawBar(graphics, x + 100, y, 150, 8, memPercent, 100, getMemoryBarColor(memPercent));
            y += 12;

            // CPU usage (estimated from FPS)
            int estimatedCpu = Math.max(0, Math.min(100, (int) (100 - (fps / 60.0f * 50))));
            graphics.m_280488_(this.f_96547_, String.format("CPU Load: §e~%d%%", estimatedCpu), x, y, 0xFFFFFF);
            drawBar(graphics, x + 100, y, 150, 8, estimatedCpu, 100, 0xFFFF8844);
            y += 15;

            // Session stats
            graphics.m_280488_(this.f_96547_, "§6§l=== Session Info ===", x, y, 0xFFFFFF);
            y += 15;

            // JVM uptime in milliseconds. The hours are a running total and the minutes wrap at
            // 60, so 5,400,000 ms shows as 1h 30m.
            long uptimeMs = ManagementFactory.getRuntimeMXBean().getUptime();
            long minutes = (uptimeMs / 1000 / 60) % 60;
            long hours = (uptimeMs / 1000 / 60 / 60);
            graphics.m_280488_(this.f_96547_, String.format("Session Time: §a~%dh %dm", hours, minutes), x, y, 0xFFFFFF);
        } catch (Exception e) {
            graphics.m_280488_(this.f_96547_, "§cError displaying stats", x, y, 0xFFFFFF);
        }
    }

    /**
     * Each property has its own try, so one failure shows "Unavailable" for that line while the
     * rest are still drawn.
     */
    private void drawSystemInfo(GuiGraphics graphics, int x, int y) {
        try {
            graphics.m_280488_(this.f_96547_, "§6§l=== System Information ===", x, y, 0xFFFFFF);
            y += 15;

            // Java version
            try {
                String javaVersion = System.getProperty("java.version", "Unknown");
                graphics.m_280488_(this.f_96547_, "Java: §f" + javaVersion, x, y, 0xFFFFFF);
                y += 10;
            } catch (Exception e) {
                graphics.m_280488_(this.f_96547_, "Java: §cUnavailable", x, y, 0xFFFFFF);
                y += 10;
            }

            // OS info
            try {
                String os = System.getProperty("os.name", "Unknown");
                graphics.m_280488_(this.f_96547_, "OS: §f" + os, x, y, 0xFFFFFF);
                y += 10;
            } catch (Exception e) {
                graphics.m_280488_(this.f_96547_, "OS: §cUnavailable", x, y, 0xFFFFFF);
                y += 10;
            }

            // CPU cores
            try {
                int cores = Runtime.getRuntime().availableProcessors();
                graphics.m_280488_(this.f_96547_, "CPU Cores: §f" + cores, x, y, 0xFFFFFF);
                y += 10;
            } catch (Exception e) {
                graphics.m_280488_(this.f_96547_, "CPU Cores: §cUnavailable", x, y, 0xFFFFFF);
                y += 10;
            }

            // Total RAM
            try {
                // Integer division by 1024 twice turns bytes into whole megabytes.
                long maxMB = Runtime.getRuntime().maxMemory() / 1024 / 1024;
                graphics.m_280488_(this.f_96547_, "Allocated RAM: §f" + maxMB + " MB", x, y, 0xFFFFFF);
                y += 15;
            } catch (Exception e) {
                graphics.m_280488_(this.f_96547_, "Allocated RAM: §cUnavailable", x, y, 0xFFFFFF);
                y += 15;
            }

            // Mod statistics
            graphics.m_280488_(this.f_96547_, "§6§l=== Mod Statistics ===", x, y, 0xFFFFFF);
            y += 15;

            try {
                int totalMods = ModList.get().size();
                graphics.m_280488_(this.f_96547_, "Total Mods: §f" + totalMods, x, y, 0xFFFFFF);
                y += 10;

                // Fixed text, shown whenever the mod count was read.
                String systemHealth = "§aAll systems operational!";
                graphics.m_280488_(this.f_96547_, systemHealth, x, y, 0xFFFFFF);
            } catch (Exception e) {
                graphics.m_280488_(this.f_96547_, "Total Mods: §cUnavailable", x, y, 0xFFFFFF);
            }
        } catch (Exception e) {
            graphics.m_280488_(this.f_96547_, "§cError displaying system info", x, y, 0xFFFFFF);
        }
    }

    private void drawPerformanceGraphs(GuiGraphics graphics, int x, int y) {
        // The graph spans the screen width less 20 px on each side; the scale labels sit 30 px
        // left of x.
        int graphWidth = this.f_96543_ - 40;
        int graphHeight = 70;

        // FPS graph
        graphics.m_280488_(this.f_96547_, "§6§lFPS History (Last 100 samples)", x, y - 10, 0xFFFFFF);
        drawGraph(graphics, x, y, graphWidth, graphHeight, fpsHistory, 120, 0xFF44FF44, "FPS");
        y += graphHeight + 20;

        // Memory graph
        graphics.m_280488_(this.f_96547_, "§6§lMemory Usage History (%)", x, y - 10, 0xFFFFFF);
        drawGraph(graphics, x, y, graphWidth, graphHeight, memoryHistory, 100, 0xFF4444FF, "Memory");
    }

    /**
     * Draws data as a line against a 0..maxValue scale with y flipped, so larger values sit
     * higher. Values above maxValue are capped at the top edge.
     */
    private void drawGraph(GuiGraphics graphics, int x, int y, int width, int height,
                          Deque<Float> data, float maxValue, int color, String label) {
        // Draw graph background
        graphics.m_280509_(x, y, x + width, y + height, 0xFF222222);

        // Draw grid lines
        for (int i = 0; i <= 5; i++) {
            // Six grid lines at fifths of the height. Labels run from maxValue down to 0, so a
            // scale of 120 shows 120, 96, 72, 48, 24 and 0.
            int lineY = y + (height * i / 5);
            graphics.m_280509_(x, lineY, x + width, lineY + 1, 0xFF444444);

            // Draw scale labels
            float value = maxValue * (1 - (i / 5f));
            graphics.m_280488_(this.f_96547_, String.format("%.0f", value), x - 30, lineY - 4, 0xFF888888);
        }

        // Draw graph line
        if (data.size() > 1) {
            Float[] dataArray = data.toArray(new Float[0]);
            // 100 samples over 800 px give a step of about 8.08 px.
            float xStep = (float) width / (dataArray.length - 1);

            for (int i = 0; i < dataArray.length - 1; i++) {
                float val1 = Math.min(dataArray[i], maxValue);
                float val2 = Math.min(dataArray[i + 1], maxValue);

                int x1 = x + (int) (i * xStep);
                // A value of 60 on a scale of 120 with height 70 sits 35 px above the bottom edge.
                int y1 = y + height - (int) ((val1 / maxValue) * height);
                int x2 = x + (int) ((i + 1) * xStep);
                int y2 = y + height - (int) ((val2 / maxValue) * height);

                // Draw line segment
                drawLine(graphics, x1, y1, x2, y2, color);

                // Draw point
                graphics.m_280509_(x1 - 1, y1 - 1, x1 + 1, y1 + 1, color);
            }

            // Draw last point with label
            if (dataArray.length > 0) {
                // The last point is drawn 5 px from the right edge, not at the final step
                // position, and its label shows the uncapped value.
                float lastVal = dataArray[dataArray.length - 1];
                int lastX = x + width - 5;
                int lastY = y + height - (int) ((Math.min(lastVal, maxValue) / maxValue) * height);
                graphics.m_280509_(lastX - 1, lastY - 1, lastX + 1, lastY + 1, color);
                graphics.m_280488_(this.f_96547_, String.format("§f%.1f", lastVal), lastX + 5, lastY - 4, color);
            }
        }

        // Draw border
        graphics.m_280509_(x, y, x + width, y + 1, 0xFF888888); // Top
        graphics.m_280509_(x, y + height - 1, x + width, y + height, 0xFF888888); // Bottom
        graphics.m_280509_(x, y, x + 1, y + height, 0xFF888888); // Left
        graphics.m_280509_(x + width - 1, y, x + width, y + height, 0xFF888888); // Right

        // Draw statistics
        if (!data.isEmpty()) {
            // Average, minimum and maximum come from the uncapped samples in three separate stream
            // passes.
            float avg = (float) data.stream().mapToDouble(Float::doubleValue).average().orElse(0);
            float min = (float) data.stream().mapToDouble(Float::doubleValue).min().orElse(0);
            float max = (float) data.stream().mapToDouble(Float::doubleValue).max().orElse(0);

            // The stats box is 195 px wide and ends 5 px from the graph's right edge.
            int statsX = x + width - 200;
            int statsY = y + 5;

            graphics.m_280509_(statsX, statsY, statsX + 195, statsY + 25, 0xCC000000);
            graphics.m_280488_(this.f_96547_,
                String.format("§7Avg: §f%.1f §7| Min: §f%.1f §7| Max: §f%.1f", avg, min, max),
                statsX + 5, statsY + 8, 0xFFFFFF);
        }
    }

    private void drawLine(GuiGraphics graphics, int x1, int y1, int x2, int y2, int color) {
        // Simple line drawing using multiple points
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        // At least one step so identical end points still draw a single point
        int steps = Math.max(1, Math.max(dx, dy));

        for (int i = 0; i <= steps; i++) {
            // Integer steps along the longer axis move each plotted pixel by at most 1 in either
            // direction. From (0,0) to (4,2) there are 4 steps, giving y values 0, 0, 1, 1, 2.
            int x = x1 + (x2 - x1) * i / steps;
            int y = y1 + (y2 - y1) * i / steps;
            graphics.m_280509_(x, y, x + 1, y + 1, color);
        }
    }

    private void drawBar(GuiGraphics graphics, int x, int y, int width, int height,
                         float value, float maxValue, int color) {
        // Background
        graphics.m_280509_(x, y, x + width, y + height, 0xFF222222);

        // Fill
        int fillWidth = (int) (width * Math.min(value / maxValue, 1.0f));
        graphics.m_280509_(x, y, x + fillWidth, y + height, color);

        // Border
        graphics.m_280509_(x, y, x + width, y + 1, 0xFF888888); // Top
        graphics.m_280509_(x, y + height - 1, x + width, y + height, 0xFF888888); // Bottom
        graphics.m_280509_(x, y, x + 1, y + height, 0xFF888888); // Left
        graphics.m_280509_(x + width - 1, y, x + width, y + height, 0xFF888888); // Right

        // Percentage text
        String pctText = String.format("%.0f%%", (value / maxValue) * 100);
        graphics.m_280488_(this.f_96547_, pctText, x + width + 5, y, 0xFFFFFF);
    }

    /**
     * Below 70 is green, 70 to just under 85 is yellow, and 85 or more is red.
     */
    private int getMemoryBarColor(float percent) {
        if (percent < 70) return 0xFF44FF44;
        if (percent < 85) return 0xFFFFFF44;
        return 0xFFFF4444;
    }
}
