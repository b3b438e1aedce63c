/*
 * Shows a full-screen crash report with the exception, up to five suspected mods with colour-coded
 * confidence, and either an eight-line preview or a scrollable view of the crash log. Buttons
 * return to the title screen, copy the log, open the saved file, switch views, quit or manage
 * mods. The constructor flattens the throwable and the crash report into crashLogLines once, and
 * every view and the clipboard text read from that list. The view button, the render pass and the
 * mouse-wheel handler share showFullLog and scrollOffset. visibleLines is written by the full-log
 * render and read by the scroll clamp.
 */
package com.lantaza.gui;

import com.lantaza.LantaZa;
import com.lantaza.analysis.ModSuspect;
import com.lantaza.crash.CrashHandler;
import com.lantaza.util.VersionHelper;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.CrashReport;
import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;

public class CrashScreen extends Screen {

    private final CrashReport crashReport;
    private final Throwable throwable;
    private final List<ModSuspect> suspects;
    private final File crashFile;
    /**
     * Filled once in the constructor, and empty when both the throwable and the report are null.
     */
    private List<String> crashLogLines;
    private int scrollOffset = 0;
    /**
     * Starts at 10 and is recomputed on each full-log render, so scrolling is clamped with the
     * page height of the most recent frame.
     */
    private int visibleLines = 10;
    private static final int LINES_PER_PAGE = 20;
    private static final int LINE_HEIGHT = 10;
    private boolean showFullLog = false;
    /**
     * Set by copyToClipboard together with copiedMessageTime, and drawn only while less than two
     * seconds have passed.
     */
    private String copiedMessage = null;
    private long copiedMessageTime = 0;

    public CrashScreen(CrashReport crashReport, Throwable throwable, List<ModSuspect> suspects, File crashFile) {
        super(Component.m_237113_("Game Crashed!").m_130944_(ChatFormatting.RED, ChatFormatting.BOLD));
        this.crashReport = crashReport;
        this.throwable = throwable;
        // Replacing null with an empty list lets every later method call isEmpty and iterate
        // without null checks.
        this.suspects = suspects != null ? suspects : new ArrayList<>();
        this.crashFile = crashFile;
        // Runs before the screen is ever drawn, so both views and the copy action find the list
        // ready.
        prepareCrashLog();
    }

    private void prepareCrashLog() {
        crashLogLines = new ArrayList<>();
        
        if (throwable != null) {
            crashLogLines.add("Exception: " + throwable.getClass().getName());
            // A null message becomes "No message" so the log line is never the text "null".
            crashLogLines.add("Message: " + (throwable.getMessage() != null ? throwable.getMessage() : "No message"));
            crashLogLines.add("");
            crashLogLines.add("Stack Trace:");
            String stackTrace = CrashHandler.getStackTraceString(throwable);
            // Each stack-trace line becomes its own entry, so scrollOffset and the preview limit
            // count real text lines.
            for (String line : stackTrace.split("\n")) {
                crashLogLines.add(line);
            }
        }
        
        // The report section follows the exception section, and either part is skipped when its
        // source is null.
        if (crashReport != null) {
            crashLogLines.add("");
            crashLogLines.add("=== Full Crash Report ===");
            String report = crashReport.m_127526_();
            for (String line : report.split("\n")) {
                crashLogLines.add(line);
            }
        }
    }

    @Override
    protected void m_7856_() {
        // Two 150-pixel columns sit 5 pixels either side of centre, with rows stacking upward from
        // 30 pixels above the bottom. For example, a width of 400 gives centerX 200, a left column
        // at x 45 and a right column at x 205.
        int centerX = this.f_96543_ / 2;
        int buttonWidth = 150;
        int buttonHeight = 20;
        int buttonSpacing = 5;
        int bottomY = this.f_96544_ - 30;

        m_142416_(Button.m_253074_(Component.m_237113_("Return to Main Menu"), button -> {
            returnToMainMenu();
        }).m_252987_(centerX - buttonWidth - buttonSpacing, bottomY, buttonWidth, buttonHeight).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Copy Crash Log"), button -> {
            copyToClipboard();
        }).m_252987_(centerX + buttonSpacing, bottomY, buttonWidth, buttonHeight).m_253136_());

        // The file button is added only when the file exists, and it takes the centred row just
        // above the bottom pair.
        if (crashFile != null && crashFile.exists()) {
            m_142416_(Button.m_253074_(Component.m_237113_("Open Crash File"), button -> {
                openCrashFile();
            }).m_252987_(centerX - buttonWidth / 2, bottomY - buttonHeight - buttonSpacing, buttonWidth, buttonHeight).m_253136_());
        }

        // The label is chosen from showFullLog when the layout is built. The click flips the flag,
        // resets scrolling to the top and relabels this same button so it stays in step.
        m_142416_(Button.m_253074_(Component.m_237113_(showFullLog ? "Show Summary" : "Show Full Log"), button -> {
            showFullLog = !showFullLog;
            scrollOffset = 0;
            // The rows above reserve space for the file button whenever crashFile is non-null,
            // even when the file was not found and that button was skipped.
            button.m_93666_(Component.m_237113_(showFullLog ? "Show Summary" : "Show Full Log"));
        }).m_252987_(centerX - buttonWidth - buttonSpacing, bottomY - buttonHeight - buttonSpacing - (crashFile != null ? (buttonHeight + buttonSpacing) : 0), buttonWidth, buttonHeight).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Quit Game").m_130940_(ChatFormatting.RED), button -> {
            this.f_96541_.m_91395_();
        }).m_252987_(centerX + buttonSpacing, bottomY - buttonHeight - buttonSpacing - (crashFile != null ? (buttonHeight + buttonSpacing) : 0), buttonWidth, buttonHeight).m_253136_());

        if (!suspects.isEmpty()) {
            // Manage Mods sits two rows above the bottom pair, plus one more row when crashFile is
            // non-null. For example, a height of 240 with a file gives bottomY 210 and modManagerY
            // 210 - 50 - 25 = 135.
            int modManagerY = bottomY - (buttonHeight + buttonSpacing) * 2 - (crashFile != null ? (buttonHeight + buttonSpacing) : 0);
            m_142416_(Button.m_253074_(Component.m_237113_("Manage Mods").m_130940_(ChatFormatting.GOLD), button -> {
                openModManager();
            }).m_252987_(centerX - buttonWidth / 2, modManagerY, buttonWidth, buttonHeight).m_253136_());
        }
    }

    private void openModManager() {
        // A set collapses duplicate mod ids among the suspects, and this screen is handed to
        // ModManagerScreen as its first argument.
        Set<String> suspectedModIds = new HashSet<>();
        for (ModSuspect suspect : suspects) {
            suspectedModIds.add(suspect.getModId());
        }
        this.f_96541_.m_91152_(new ModManagerScreen(this, suspectedModIds));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);

        int centerX = this.f_96543_ / 2;
        // y is a running cursor, and each block below advances it by its own height so later
        // blocks never overlap earlier ones.
        int y = 20;

        graphics.m_280653_(this.f_96547_, this.f_96539_, centerX, y, 0xFF5555);
        y += 15;

        graphics.m_280653_(this.f_96547_, 
            Component.m_237113_("LantaZa prevented a crash to desktop!").m_130940_(ChatFormatting.GREEN), 
            centerX, y, 0x55FF55);
        y += 20;

        if (throwable != null) {
            String exceptionName = throwable.getClass().getSimpleName();
            String message = throwable.getMessage();
            // A long message is cut so it stays near 60 characters: a 70-character message keeps
            // 57 characters plus "..." for 60 in total.
            if (message != null && message.length() > 60) {
                message = message.substring(0, 57) + "...";
            }
            
            graphics.m_280653_(this.f_96547_, 
                Component.m_237113_("Error: ").m_130940_(ChatFormatting.YELLOW).m_7220_(
                    Component.m_237113_(exceptionName).m_130940_(ChatFormatting.RED)),
                centerX, y, 0xFFFFFF);
            y += 12;
            
            if (message != null) {
                graphics.m_280653_(this.f_96547_, 
                    Component.m_237113_(message).m_130940_(ChatFormatting.GRAY),
                    centerX, y, 0xAAAAAA);
            }
            // The cursor advances even when there is no message, which leaves a gap in that case.
            y += 20;
        }

        if (!suspects.isEmpty()) {
            graphics.m_280653_(this.f_96547_, 
                Component.m_237113_("=== Suspected Mods ===").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD),
                centerX, y, 0xFFAA00);
            y += 15;

            // Only the first five suspects are drawn, and the rest are counted in the line after
            // the loop.
            int suspectCount = Math.min(suspects.size(), 5);
            for (int i = 0; i < suspectCount; i++) {
                ModSuspect suspect = suspects.get(i);
                // Confidence 80 or more is red, 50 to 79 is yellow and anything lower is gray. For
                // example, 85 is red, 65 is yellow and 30 is gray.
                ChatFormatting color = suspect.getConfidence() >= 80 ? ChatFormatting.RED :
                                      suspect.getConfidence() >= 50 ? ChatFormatting.YELLOW : ChatFormatting.GRAY;
                
                String suspectText = String.format("%s (%d%% confidence)", suspect.getModId(), suspect.getConfidence());
                graphics.m_280653_(this.f_96547_, 
                    Component.m_237113_(suspectText).m_130940_(color),
                    centerX, y, 0xFFFFFF);
                y += 10;
                
                String reason = suspect.getReason();
                // Reasons are capped the same way at 50 characters, keeping 47 characters plus
                // "...".
                if (reason.length() > 50) {
                    reason = reason.substring(0, 47) + "...";
                }
                graphics.m_280653_(this.f_96547_, 
                    Component.m_237113_("  " + reason).m_130940_(ChatFormatting.DARK_GRAY),
                    centerX, y, 0x888888);
                y += 12;
            }
            
            if (suspects.size() > 5) {
                graphics.m_280653_(this.f_96547_, 
                    Component.m_237113_("... and " + (suspects.size() - 5) + " more suspects").m_130940_(ChatFormatting.GRAY),
                    centerX, y, 0x888888);
                y += 12;
            }
        } else {
            graphics.m_280653_(this.f_96547_, 
                Component.m_237113_("No specific mod identified as the cause").m_130940_(ChatFormatting.GRAY),
                centerX, y, 0x888888);
            y += 12;
        }

        y += 10;

        if (showFullLog) {
            renderFullLog(graphics, y);
        } else {
            renderLogPreview(graphics, y);
        }

        // The notice is checked every frame and disappears 2000 ms after the last copy attempt,
        // whether it succeeded or failed.
        if (copiedMessage != null && System.currentTimeMillis() - copiedMessageTime < 2000) {
            graphics.m_280653_(this.f_96547_, 
                Component.m_237113_(copiedMessage).m_130940_(ChatFormatting.GREEN),
                centerX, this.f_96544_ - 50, 0x55FF55);
        }

        if (crashFile != null) {
            graphics.m_280653_(this.f_96547_, 
                Component.m_237113_("Crash report saved to: " + crashFile.getName()).m_130940_(ChatFormatting.DARK_GRAY),
                centerX, this.f_96544_ - 60, 0x666666);
        }

        // The inherited call comes last, so anything it draws appears over the text drawn above.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void renderLogPreview(GuiGraphics graphics, int startY) {
        int x = 20;
        
        graphics.m_280430_(this.f_96547_, 
            Component.m_237113_("--- Crash Log Preview ---").m_130940_(ChatFormatting.AQUA),
            x, startY, 0x55FFFF);
        startY += 12;

        int maxLines = 8;
        // The preview draws at most eight lines, each cut to 77 characters plus "..." when longer
        // than 80, spaced LINE_HEIGHT apart below the header.
        for (int i = 0; i < Math.min(maxLines, crashLogLines.size()); i++) {
            String line = crashLogLines.get(i);
            if (line.length() > 80) {
                line = line.substring(0, 77) + "...";
            }
            graphics.m_280488_(this.f_96547_, line, x, startY + i * LINE_HEIGHT, 0xCCCCCC);
        }

        // Lines beyond eight are counted here. For example, a 30-line log shows "... 22 more
        // lines".
        if (crashLogLines.size() > maxLines) {
            graphics.m_280430_(this.f_96547_, 
                Component.m_237113_("... " + (crashLogLines.size() - maxLines) + " more lines (click 'Show Full Log')")
                    .m_130940_(ChatFormatting.GRAY),
                x, startY + maxLines * LINE_HEIGHT, 0x888888);
        }
    }

    private void renderFullLog(GuiGraphics graphics, int startY) {
        int x = 10;
        int maxY = this.f_96544_ - 120;
        // visibleLines is computed from startY before the 12-pixel header shift. For example, a
        // height of 480 with startY 200 gives maxY 360 and 16 visible lines.
        visibleLines = (maxY - startY) / LINE_HEIGHT;

        graphics.m_280430_(this.f_96547_, 
            Component.m_237113_("--- Full Crash Log (scroll with mouse wheel) ---").m_130940_(ChatFormatting.AQUA),
            x, startY, 0x55FFFF);
        startY += 12;

        // The loop stops at a full page or at the end of the list, whichever comes first.
        for (int i = 0; i < visibleLines && (i + scrollOffset) < crashLogLines.size(); i++) {
            String line = crashLogLines.get(i + scrollOffset);
            if (line.length() > 100) {
                line = line.substring(0, 97) + "...";
            }
            
            int color = 0xCCCCCC;
            // The checks run in order, so a line containing both "Exception" and "at " is red, and
            // a "Caused by" line only turns orange when it mentions neither Exception nor Error.
            if (line.contains("Exception") || line.contains("Error")) {
                color = 0xFF5555;
            } else if (line.contains("at ")) {
                color = 0xAAAAAA;
            } else if (line.contains("Caused by")) {
                color = 0xFFAA00;
            }
            
            graphics.m_280488_(this.f_96547_, line, x, startY + i * LINE_HEIGHT, color);
        }

        if (crashLogLines.size() > visibleLines) {
            int scrollBarHeight = (maxY - startY - 20);
            // The thumb's position is scrollOffset's share of all lines across the bar. For
            // example, offset 50 of 200 lines on a 100-pixel bar puts the 20-pixel thumb 25 pixels
            // below startY, which already includes the header shift.
            int scrollBarY = startY + (int)((float)scrollOffset / crashLogLines.size() * scrollBarHeight);
            graphics.m_280509_(this.f_96543_ - 10, startY, this.f_96543_ - 5, maxY - 20, 0x44FFFFFF);
            graphics.m_280509_(this.f_96543_ - 10, scrollBarY, this.f_96543_ - 5, scrollBarY + 20, 0xAAFFFFFF);
        }
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (showFullLog) {
            // Each wheel unit moves three lines, and a positive delta moves toward the top.
            scrollOffset -= (int)(delta * 3);
            // The offset is clamped between zero and the last full page. When the log is shorter
            // than a page, the upper bound is negative and max brings it back to 0.
            scrollOffset = Math.max(0, Math.min(scrollOffset, crashLogLines.size() - visibleLines));
            return true;
        }
        // The wheel is consumed only in the full-log view, and in summary view it falls through to
        // the inherited handling.
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_6913_() {
        return false;
    }

    private void returnToMainMenu() {
        LantaZa.LOGGER.info("Returning to main menu...");
        
        try {
            // A loaded level is handled before VersionHelper.clearLevel runs. Any Exception on the
            // way still ends on a fresh TitleScreen so the player is not left on this screen.
            if (this.f_96541_.f_91073_ != null) {
                this.f_96541_.f_91073_.m_7462_();
            }
            
            VersionHelper.clearLevel(this.f_96541_);
            
            this.f_96541_.m_91152_(new TitleScreen());
            
        } catch (Exception e) {
            LantaZa.LOGGER.error("Error returning to main menu", e);
            this.f_96541_.m_91152_(new TitleScreen());
        }
    }

    private void copyToClipboard() {
        try {
            StringBuilder sb = new StringBuilder();
            // The copied text lists every suspect with its reason, not only the five shown,
            // followed by every log line.
            sb.append("=== LantaZa Crash Report ===\n\n");
            
            if (!suspects.isEmpty()) {
                sb.append("SUSPECTED MODS:\n");
                for (ModSuspect suspect : suspects) {
                    sb.append("  - ").append(suspect.getModId())
                      .append(" (").append(suspect.getConfidence()).append("% confidence)\n");
                    sb.append("    Reason: ").append(suspect.getReason()).append("\n");
                }
                sb.append("\n");
            }
            
            sb.append("CRASH LOG:\n");
            for (String line : crashLogLines) {
                sb.append(line).append("\n");
            }
            
            // java.awt throws HeadlessException here when no display is available, and the catch
            // below turns it into the "Failed to copy!" notice.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(sb.toString()), null);
            copiedMessage = "Crash log copied to clipboard!";
            copiedMessageTime = System.currentTimeMillis();
            LantaZa.LOGGER.info("Crash log copied to clipboard");
        } catch (Exception e) {
            LantaZa.LOGGER.error("Failed to copy to clipboard", e);
            copiedMessage = "Failed to copy!";
            copiedMessageTime = System.currentTimeMillis();
        }
    }

    private void openCrashFile() {
        try {
            // Existence is checked again at click time, since the file may have been removed after
            // the layout was built.
            if (crashFile != null && crashFile.exists()) {
                // Failures to open the file are only logged, and the screen stays as it is.
                Util.m_137581_().m_137644_(crashFile);
            }
        } catch (Exception e) {
            LantaZa.LOGGER.error("Failed to open crash file", e);
        }
    }
}
