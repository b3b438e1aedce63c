/*
 * Draws a two-column statistics page on each render call: the left column shows live performance
 * data and error totals from FeatureManager, and the right one lists error counts per mod id.
 * Nothing is cached, so once the clear button runs, the next frame already shows the reset values.
 * The stored parent is what the back button's handler passes to f_96541_.m_91152_.
 */
package com.lantaza.client.gui;

import com.lantaza.features.ErrorStatistics;
import com.lantaza.features.FeatureManager;
import com.lantaza.features.PerformanceMonitor;

import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Screen showing performance and error statistics
 */
public class StatisticsScreen extends Screen {
    private final Screen parent;
    private int scrollOffset = 0;

    public StatisticsScreen(Screen parent) {
        super(Component.m_237115_("lantaza.stats.title"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Both buttons are 200 wide and start at half the width minus 100. The back button's top
        // is 35 above the bottom edge and the clear button's is 60 above it, which leaves a
        // 5-pixel gap between the 20-high buttons.
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.back"), (button) -> {
            this.f_96541_.m_91152_(this.parent);
        }).m_252987_(this.f_96543_ / 2 - 100, this.f_96544_ - 35, 200, 20).m_253136_());

        // Clear button
        this.m_142416_(Button.m_253074_(Component.m_237115_("lantaza.stats.clear"), (button) -> {
            clearStatistics();
        }).m_252987_(this.f_96543_ / 2 - 100, this.f_96544_ - 60, 200, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 20, 0xFFFFFF);

        int y = 40;
        int leftX = 20;
        int rightX = this.f_96543_ / 2 + 10;

        // Performance stats
        graphics.m_280488_(this.f_96547_, "§6=== Performance ===", leftX, y, 0xFFFFFF);
        y += 12;

        PerformanceMonitor.PerformanceData perf = FeatureManager.getPerformanceMonitor().getPerformanceData();
        graphics.m_280488_(this.f_96547_, "FPS: §a" + perf.fps, leftX, y, 0xFFFFFF);
        y += 10;

        // Integer division truncates to whole megabytes, so 1,610,612,736 bytes gives 1536. The
        // percentage comes separately from getMemoryUsagePercent.
        long usedMB = perf.usedMemory / 1024 / 1024;
        long maxMB = perf.maxMemory / 1024 / 1024;
        graphics.m_280488_(this.f_96547_, String.format("Memory: §e%d§7/§e%d §7MB (§c%.1f%%§7)",
            usedMB, maxMB, perf.getMemoryUsagePercent()), leftX, y, 0xFFFFFF);
        y += 15;

        // Error statistics
        ErrorStatistics stats = FeatureManager.getErrorStatistics();
        graphics.m_280488_(this.f_96547_, "§6=== Error Statistics ===", leftX, y, 0xFFFFFF);
        y += 12;

        graphics.m_280488_(this.f_96547_, "Total Crashes: §c" + stats.getTotalCrashes(), leftX, y, 0xFFFFFF);
        y += 10;

        graphics.m_280488_(this.f_96547_, "Session Crashes: §c" + stats.getSessionCrashes(), leftX, y, 0xFFFFFF);
        y += 10;

        // The value is divided as milliseconds and truncated, so 119,999 shows as 1 minute.
        long sessionMinutes = stats.getSessionDuration() / 1000 / 60;
        graphics.m_280488_(this.f_96547_, "Session Time: §a" + sessionMinutes + " §7minutes", leftX, y, 0xFFFFFF);
        y += 10;

        graphics.m_280488_(this.f_96547_, "Most Problematic: §e" + stats.getMostProblematicMod(), leftX, y, 0xFFFFFF);
        y += 15;

        // Errors by mod (right side)
        y = 40;
        graphics.m_280488_(this.f_96547_, "§6=== Errors by Mod ===", rightX, y, 0xFFFFFF);
        y += 12;

        Map<String, Integer> errorsByMod = stats.getErrorsByMod();
        if (errorsByMod.isEmpty()) {
            graphics.m_280488_(this.f_96547_, "§7No errors recorded", rightX, y, 0xFFFFFF);
        } else {
            for (Map.Entry<String, Integer> entry : errorsByMod.entrySet()) {
                // Rows stop once y passes 80 above the bottom edge. With a height of 240, rows are
                // drawn at y 52 through 152, eleven in all, and further entries are not shown.
                if (y > this.f_96544_ - 80) break; // Don't overlap buttons

                String modName = entry.getKey();
                // Names over 25 characters become their first 22 characters plus three dots,
                // exactly 25 in total; a 25-character name stays whole.
                if (modName.length() > 25) {
                    modName = modName.substring(0, 22) + "...";
                }

                graphics.m_280488_(this.f_96547_, modName + ": §c" + entry.getValue(), rightX, y, 0xFFFFFF);
                y += 10;
            }
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void clearStatistics() {
        // Only error statistics are reset, and the reset happens even when the confirmation below
        // cannot be sent.
        FeatureManager.getErrorStatistics().clearStatistics();
        if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
            this.f_96541_.f_91074_.m_5661_(Component.m_237113_("§a[LantaZa] Statistics cleared!"), false);
        }
    }
}
