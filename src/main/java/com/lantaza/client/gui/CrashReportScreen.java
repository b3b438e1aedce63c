/*
 * Shows the details of a CrashInfo: its message wrapped to the screen width, the list of suspected
 * mods, and a stack trace that scrolls and cuts long lines. Three buttons go back to the title
 * screen, disable the mods worked out from the suspected entries, or copy the trace. The drawing
 * method works out maxLines again on every frame from the space left under the mods list. The
 * scroll handler then clamps scrollOffset against that value, so scrolling depends on at least one
 * frame having been drawn. Both the return path and the disable path end by clearing
 * CrashHandler's stored crash and opening a new TitleScreen.
 */
package com.lantaza.client.gui;

import com.lantaza.crash.CrashHandler;
import com.lantaza.crash.CrashInfo;
import com.lantaza.mods.ModManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;

/**
 * GUI for crash report display
 * Shows detailed information about mod-related crashes
 */
public class CrashReportScreen extends Screen {
    
    private final CrashInfo crashInfo;
    /**
     * Index of the first stack trace line drawn; the scroll handler keeps it between 0 and the
     * line count minus maxLines.
     */
    private int scrollOffset = 0;
    /**
     * The starting value of 20 is used only until the first frame replaces it with the number of
     * lines that fit.
     */
    private int maxLines = 20;
    private static final int LINE_HEIGHT = 10;
    
    public CrashReportScreen(CrashInfo crashInfo) {
        super(Component.m_237115_("lantaza.crash.title"));
        this.crashInfo = crashInfo;
    }
    
    @Override
    protected void m_7856_() {
        super.m_7856_();
        
        int buttonWidth = 200;
        int buttonHeight = 20;
        int centerX = this.f_96543_ / 2;
        // Buttons are placed from the bottom edge. For a width of 854, centerX is 427, so the
        // return button spans 222 to 422, the disable button spans 432 to 632, and the copy button
        // is centred from 327 to 527, 25 px lower.
        int startY = this.f_96544_ - 60;
        
        // Return to main menu button
        this.m_142416_(Button.m_253074_(
            Component.m_237115_("lantaza.crash.return_menu"),
            button -> returnToMenu()
        ).m_252987_(centerX - buttonWidth - 5, startY, buttonWidth, buttonHeight).m_253136_());
        
        // Disable suspected mods button
        this.m_142416_(Button.m_253074_(
            Component.m_237115_("lantaza.crash.disable_mods"),
            button -> disableSuspectedMods()
        ).m_252987_(centerX + 5, startY, buttonWidth, buttonHeight).m_253136_());
        
        // Copy stack trace button
        this.m_142416_(Button.m_253074_(
            Component.m_237115_("lantaza.crash.copy_trace"),
            button -> copyToClipboard()
        ).m_252987_(centerX - buttonWidth / 2, startY + 25, buttonWidth, buttonHeight).m_253136_());
    }
    
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        
        // Draw title
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 20, 0xFF5555);
        
        // Draw error message
        String errorMsg = crashInfo.getMessage();
        // A null or empty message still gets a visible line, so the wrapped block is never empty.
        if (errorMsg == null || errorMsg.isEmpty()) {
            errorMsg = "Unknown error";
        }
        graphics.m_280488_(this.f_96547_, Component.m_237115_("lantaza.crash.error").getString(), 20, 40, 0xFFFFFF);
        
        // Word wrap the error message
        List<String> wrappedError = wrapText(errorMsg, this.f_96543_ - 40);
        // Wrapped error lines start 12 px below the heading drawn at y 40 and move down by
        // LINE_HEIGHT for each line.
        int errorY = 52;
        for (String line : wrappedError) {
            graphics.m_280488_(this.f_96547_, line, 20, errorY, 0xAAAAAA);
            errorY += LINE_HEIGHT;
        }
        
        // Draw suspected mods section
        int y = errorY + 8;
        graphics.m_280488_(this.f_96547_, Component.m_237115_("lantaza.crash.suspected").getString(), 20, y, 0xFFFFFF);
        y += 12;
        
        List<String> mods = crashInfo.getSuspectedMods();
        for (String mod : mods) {
            graphics.m_280488_(this.f_96547_, "- " + mod, 30, y, 0xFFAA00);
            y += LINE_HEIGHT;
        }
        
        // Draw stack trace section (scrollable)
        y += 10;
        graphics.m_280488_(this.f_96547_, Component.m_237115_("lantaza.crash.stacktrace").getString(), 20, y, 0xFFFFFF);
        y += 12;
        
        // Draw stack trace lines with scrolling
        String[] stackLines = crashInfo.getFormattedStackTrace().split("\n");
        // Uses the height left under the trace heading, less 100 px for the button area, divided
        // into 10 px lines. For a height of 480 with y at 120, (480 - 120 - 100) / 10 gives 26
        // lines.
        maxLines = (this.f_96544_ - y - 100) / LINE_HEIGHT;
        
        // The Math.min bound stops the loop at the array end when the window is taller than the
        // remaining lines.
        for (int i = scrollOffset; i < Math.min(stackLines.length, scrollOffset + maxLines); i++) {
            String line = stackLines[i];
            // Truncate long lines
            if (line.length() > 100) {
                // Keeps 97 characters plus "...", so a cut line is exactly 100 characters long.
                line = line.substring(0, 97) + "...";
            }
            graphics.m_280488_(this.f_96547_, line, 20, y, 0x888888);
            y += LINE_HEIGHT;
        }
        
        // The superclass draws last, so the buttons appear on top of the text.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
    
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Scroll through stack trace
        String[] stackLines = crashInfo.getFormattedStackTrace().split("\n");
        // Uses maxLines from the last frame. With 50 trace lines and maxLines 26, maxScroll is 24.
        // A positive delta lowers the offset and moves toward the top of the trace. The int cast
        // drops fractions, so a delta below 1 does not scroll.
        int maxScroll = Math.max(0, stackLines.length - maxLines);
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int) delta));
        return true;
    }
    
    private void returnToMenu() {
        CrashHandler.clearLastCrash();
        
        if (f_96541_ != null) {
            if (f_96541_.f_91073_ != null) {
                // Disconnect from the world, singleplayer or multiplayer
                f_96541_.f_91073_.m_7462_();
            }
            f_96541_.m_91152_(new TitleScreen());
        }
    }
    
    private void disableSuspectedMods() {
        List<String> modIdsToDisable = new ArrayList<>();
        
        // Each suspected entry goes through ModManager.extractModIdFromPackage. Null or empty
        // results are skipped, and repeated ids are not merged.
        for (String suspectedPackage : crashInfo.getSuspectedMods()) {
            String modId = ModManager.extractModIdFromPackage(suspectedPackage);
            if (modId != null && !modId.isEmpty()) {
                modIdsToDisable.add(modId);
            }
        }
        
        // ModManager.disableMods runs only for a non-empty list, and the chat notice reports the
        // list size. The screen returns to the menu whether or not anything was disabled.
        if (!modIdsToDisable.isEmpty()) {
            ModManager.disableMods(modIdsToDisable);
            
            // Show notification
            if (f_96541_ != null && f_96541_.f_91074_ != null) {
                Component message = Component.m_237110_("lantaza.crash.mods_disabled", modIdsToDisable.size());
                f_96541_.f_91074_.m_5661_(message, false);
            }
        }
        
        returnToMenu();
    }
    
    private void copyToClipboard() {
        if (f_96541_ != null) {
            // Copies the full formatted trace, not the cut and scrolled lines shown on screen.
            f_96541_.f_91068_.m_90911_(crashInfo.getFormattedStackTrace());
        }
    }
    
    @Override
    public boolean m_6913_() {
        return false; // Prevent closing on ESC, user must choose an action
    }
    
    /**
     * Wrap text to fit within given width
     */
    private List<String> wrapText(String text, int maxWidth) {
        // Breaks the text greedily. Words are added while the measured width fits, and a line is
        // closed only when it already has text. A single word wider than maxWidth therefore sits
        // alone on its own line and is not split. Splitting on one space turns repeated spaces
        // into empty words.
        java.util.List<String> lines = new java.util.ArrayList<>();
        String[] words = text.split(" ");
        StringBuilder currentLine = new StringBuilder();
        
        for (String word : words) {
            String testLine = currentLine.length() == 0 ? word : currentLine + " " + word;
            int width = this.f_96547_.m_92895_(testLine);
            
            if (width > maxWidth && currentLine.length() > 0) {
                lines.add(currentLine.toString());
                currentLine = new StringBuilder(word);
            } else {
                if (currentLine.length() > 0) {
                    currentLine.append(" ");
                }
                currentLine.append(word);
            }
        }
        
        if (currentLine.length() > 0) {
            lines.add(currentLine.toString());
        }
        
        return lines;
    }
}
