/*
 * Shows a scrollable, clickable list of mods and lets the user mark them to be disabled or enabled
 * through ModManager. Entries are built once in the constructor from the loaded-mod list plus
 * ModManager's disabled mods, sorted, and stored in modEntries. That list is shared state:
 * rendering, click handling and the bulk actions all index into it. Clicks toggle mod ids in
 * selectedMods. The Disable/Enable buttons pass each selected id to ModManager, flip the matching
 * entry's disabled flag, clear the selection and set a status message that rendering shows for
 * three seconds.
 */
package com.lantaza.gui;

import com.lantaza.LantaZa;
import com.lantaza.modmanager.ModFileInfo;
import com.lantaza.modmanager.ModManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;

/**
 * Screen for managing (enabling/disabling) mods.
 */
public class ModManagerScreen extends Screen {
    
    /**
     * Screen handed to f_96541_.m_91152_ when the Back button is pressed.
     */
    private final Screen parentScreen;
    /**
     * Sorted entries; the entry at index i is drawn in row i - scrollOffset, and click handling
     * maps rows back to indices the same way.
     */
    private final List<ModEntry> modEntries = new ArrayList<>();
    /**
     * Holds entry mod ids exactly as stored in the entries; lookups and the entry updates after an
     * action use case-sensitive equality.
     */
    private final Set<String> selectedMods = new HashSet<>();
    private final Set<String> recommendedDisable;
    
    /**
     * Index of the first visible entry; scrolling keeps it between 0 and modEntries.size() -
     * VISIBLE_ENTRIES.
     */
    private int scrollOffset = 0;
    private static final int ENTRY_HEIGHT = 24;
    /**
     * With ENTRY_HEIGHT this gives a 240-pixel list area.
     */
    private static final int VISIBLE_ENTRIES = 10;
    
    /**
     * Shown only while less than 3000 ms have passed since statusMessageTime; null means nothing
     * has been reported yet.
     */
    private String statusMessage = null;
    private long statusMessageTime = 0;
    private boolean statusSuccess = true;
    
    public ModManagerScreen(Screen parent) {
        // An empty set means no entry is flagged as recommended and no Select Recommended button
        // is added.
        this(parent, Collections.emptySet());
    }
    
    public ModManagerScreen(Screen parent, Set<String> recommendedDisable) {
        super(Component.m_237113_("Mod Manager"));
        this.parentScreen = parent;
        // A null argument becomes an empty set, so later contains and isEmpty calls need no null
        // check.
        this.recommendedDisable = recommendedDisable != null ? recommendedDisable : Collections.emptySet();
        
        loadModEntries();
    }
    
    private void loadModEntries() {
        modEntries.clear();
        
        // Any exception is only logged: entries added before the failure stay in the list, and the
        // sort is skipped if the failure comes before it.
        try {
            // Initialize mod manager to get disabled mods
            ModManager.initialize();
            
            // Get loaded mods
            ModList modList = ModList.get();
            if (modList != null) {
                for (IModInfo modInfo : modList.getMods()) {
                    String modId = modInfo.getModId();
                    
                    // Skip essential mods
                    if (isEssentialMod(modId)) continue;
                    
                    // Loaded mods are never marked disabled here; they are flagged recommended
                    // only when their id appears in recommendedDisable exactly.
                    ModEntry entry = new ModEntry(
                        modId,
                        modInfo.getDisplayName(),
                        modInfo.getVersion().toString(),
                        false,
                        recommendedDisable.contains(modId)
                    );
                    modEntries.add(entry);
                }
            }
            
            // Add disabled mods
            for (ModFileInfo mod : ModManager.getDisabledMods()) {
                // Check if not already in list
                boolean found = modEntries.stream().anyMatch(e -> e.modId.equalsIgnoreCase(mod.getModId()));
                // The duplicate test ignores case, so a disabled mod whose id differs only in case
                // from a loaded mod is not listed a second time.
                if (!found) {
                    // Entries that come only from the disabled list are never flagged recommended.
                    ModEntry entry = new ModEntry(
                        mod.getModId(),
                        mod.getDisplayName(),
                        mod.getVersion(),
                        true,
                        false
                    );
                    modEntries.add(entry);
                }
            }
            
            // Sort: recommended first, then alphabetically
            modEntries.sort((a, b) -> {
                // Recommended entries sort before all others; for example, a recommended "Zeta" is
                // placed above a non-recommended "Alpha".
                if (a.recommended != b.recommended) {
                    return a.recommended ? -1 : 1;
                }
                return a.displayName.compareToIgnoreCase(b.displayName);
            });
            
        } catch (Exception e) {
            LantaZa.LOGGER.error("Failed to load mod entries", e);
        }
    }
    
    /**
     * Adds Disable Selected, Enable Selected and Back in one row, 30 pixels up from f_96544_,
     * centred on half of f_96543_.
     */
    @Override
    protected void m_7856_() {
        int centerX = this.f_96543_ / 2;
        int bottomY = this.f_96544_ - 30;
        
        // Bottom buttons
        this.m_142416_(Button.m_253074_(Component.m_237113_("Disable Selected"), button -> {
            disableSelectedMods();
        }).m_252987_(centerX - 160, bottomY, 100, 20).m_253136_());
        
        this.m_142416_(Button.m_253074_(Component.m_237113_("Enable Selected"), button -> {
            enableSelectedMods();
        }).m_252987_(centerX - 50, bottomY, 100, 20).m_253136_());
        
        this.m_142416_(Button.m_253074_(Component.m_237113_("Back"), button -> {
            this.f_96541_.m_91152_(parentScreen);
        }).m_252987_(centerX + 60, bottomY, 100, 20).m_253136_());
        
        // Quick actions for recommended mods
        if (!recommendedDisable.isEmpty()) {
            this.m_142416_(Button.m_253074_(Component.m_237113_("Select Recommended"), button -> {
                selectRecommended();
            }).m_252987_(centerX - 75, bottomY - 25, 150, 20).m_253136_());
        }
    }
    
    /**
     * Draws the list rows, scrollbar, status text and instructions, then calls super last so the
     * buttons are painted on top of the list.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        
        int centerX = this.f_96543_ / 2;
        
        // Title
        graphics.m_280653_(this.f_96547_, this.f_96539_, centerX, 15, 0xFFFFFF);
        
        // Subtitle
        Component subtitle = Component.m_237113_("Select mods to enable/disable (requires restart)")
            .m_130940_(ChatFormatting.GRAY);
        graphics.m_280653_(this.f_96547_, subtitle, centerX, 28, 0xAAAAAA);
        
        // Mod list area
        int listX = centerX - 200;
        int listY = 45;
        int listWidth = 400;
        int listHeight = VISIBLE_ENTRIES * ENTRY_HEIGHT;
        
        // Background
        graphics.m_280509_(listX - 5, listY - 5, listX + listWidth + 5, listY + listHeight + 5, 0x80000000);
        
        // Render entries
        int endIndex = Math.min(scrollOffset + VISIBLE_ENTRIES, modEntries.size());
        for (int i = scrollOffset; i < endIndex; i++) {
            ModEntry entry = modEntries.get(i);
            // Rows are 24 pixels apart; with scrollOffset 3, entry 5 is drawn at y = 45 + 2 * 24 =
            // 93.
            int entryY = listY + (i - scrollOffset) * ENTRY_HEIGHT;
            
            // Check mouse hover
            boolean inBounds = mouseX >= listX && mouseX <= listX + listWidth &&
                              mouseY >= entryY && mouseY <= entryY + ENTRY_HEIGHT - 2;
            
            // Entry background
            int bgColor;
            // A selected row keeps its blue highlight even while hovered.
            if (selectedMods.contains(entry.modId)) {
                bgColor = 0x80004488; // Highlight for selected
            } else if (inBounds) {
                bgColor = 0x40FFFFFF; // Light on hover
            } else {
                bgColor = 0x20FFFFFF; // Subtle
            }
            graphics.m_280509_(listX, entryY, listX + listWidth, entryY + ENTRY_HEIGHT - 2, bgColor);
            
            // Checkbox
            int checkboxX = listX + 5;
            int checkboxY = entryY + 4;
            // Draws a 14-pixel white square with a 12-pixel black inside, so a 1-pixel white
            // border remains; selection adds an 8-pixel green fill.
            graphics.m_280509_(checkboxX, checkboxY, checkboxX + 14, checkboxY + 14, 0xFFFFFFFF);
            graphics.m_280509_(checkboxX + 1, checkboxY + 1, checkboxX + 13, checkboxY + 13, 0xFF000000);
            if (selectedMods.contains(entry.modId)) {
                graphics.m_280509_(checkboxX + 3, checkboxY + 3, checkboxX + 11, checkboxY + 11, 0xFF00FF00);
            }
            
            // Mod name
            ChatFormatting nameColor = entry.disabled ? ChatFormatting.GRAY : 
                                      entry.recommended ? ChatFormatting.RED : ChatFormatting.WHITE;
            graphics.m_280430_(this.f_96547_, 
                Component.m_237113_(entry.displayName).m_130940_(nameColor),
                listX + 25, entryY + 3, 0xFFFFFF);
            
            // Mod ID and version
            Component idText = Component.m_237113_(entry.modId + " v" + entry.version)
                .m_130940_(ChatFormatting.DARK_GRAY);
            graphics.m_280430_(this.f_96547_, idText, listX + 25, entryY + 13, 0x888888);
            
            // Status indicator
            String status = "";
            // Only one label is shown; [DISABLED] wins over a pending disable, which wins over
            // [SUSPECTED].
            if (entry.disabled) {
                status = "[DISABLED]";
            } else if (ModManager.getPendingDisable().contains(entry.modId)) {
                status = "[PENDING DISABLE]";
            } else if (entry.recommended) {
                status = "[SUSPECTED]";
            }
            
            if (!status.isEmpty()) {
                // A recommended entry is labelled in red even when it is also disabled; otherwise
                // [DISABLED] is yellow and [PENDING DISABLE] is gold.
                ChatFormatting statusColor = entry.recommended ? ChatFormatting.RED :
                                            entry.disabled ? ChatFormatting.YELLOW : ChatFormatting.GOLD;
                int statusWidth = this.f_96547_.m_92895_(status);
                graphics.m_280430_(this.f_96547_,
                    Component.m_237113_(status).m_130940_(statusColor),
                    listX + listWidth - statusWidth - 5, entryY + 7, 0xFFFFFF);
            }
        }
        
        // Scrollbar
        if (modEntries.size() > VISIBLE_ENTRIES) {
            int scrollBarHeight = listHeight;
            int scrollBarX = listX + listWidth + 8;
            // Example: with 25 entries the thumb is max(20, 240*10/25) = 96 pixels tall; at
            // scrollOffset 15 the progress is 15/15 = 1, so thumbY = 45 + 144 = 189.
            float scrollProgress = (float) scrollOffset / (modEntries.size() - VISIBLE_ENTRIES);
            int thumbHeight = Math.max(20, (scrollBarHeight * VISIBLE_ENTRIES) / modEntries.size());
            int thumbY = listY + (int)((scrollBarHeight - thumbHeight) * scrollProgress);
            
            graphics.m_280509_(scrollBarX, listY, scrollBarX + 6, listY + scrollBarHeight, 0x40FFFFFF);
            graphics.m_280509_(scrollBarX, thumbY, scrollBarX + 6, thumbY + thumbHeight, 0xAAFFFFFF);
        }
        
        // Status message
        if (statusMessage != null && System.currentTimeMillis() - statusMessageTime < 3000) {
            ChatFormatting msgColor = statusSuccess ? ChatFormatting.GREEN : ChatFormatting.RED;
            graphics.m_280653_(this.f_96547_,
                Component.m_237113_(statusMessage).m_130940_(msgColor),
                centerX, this.f_96544_ - 55, 0xFFFFFF);
        }
        
        // Instructions
        Component instructions = Component.m_237113_("Click to select/deselect mods \u2022 Scroll with mouse wheel")
            .m_130940_(ChatFormatting.DARK_GRAY);
        graphics.m_280653_(this.f_96547_, instructions, centerX, this.f_96544_ - 45, 0x666666);
        
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
    
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (super.m_6375_(mouseX, mouseY, button)) { // Buttons first, even where they overlap the list
            return true;
        }
        // Only left clicks toggle entries; other buttons fall through to return false.
        if (button == 0) { // Left click
            int listX = this.f_96543_ / 2 - 200;
            int listY = 45;
            int listWidth = 400;
            
            // Check if click is in list area
            if (mouseX >= listX && mouseX <= listX + listWidth && mouseY >= listY) {
                // Example: mouseY 100 with scrollOffset 4 gives (100 - 45) / 24 = 2.29, truncated
                // to 2, so index 6 is toggled; the 2-pixel gaps between rows count as part of the
                // row above.
                int clickedIndex = (int)((mouseY - listY) / ENTRY_HEIGHT) + scrollOffset;
                
                if (clickedIndex >= 0 && clickedIndex < modEntries.size()
                        && clickedIndex < scrollOffset + VISIBLE_ENTRIES) {
                    ModEntry entry = modEntries.get(clickedIndex);
                    
                    // Toggle selection
                    if (selectedMods.contains(entry.modId)) {
                        selectedMods.remove(entry.modId);
                    } else {
                        selectedMods.add(entry.modId);
                    }
                    return true;
                }
            }
        }
        
        return false;
    }
    
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Positive wheel delta moves the list up; the int cast truncates, so a delta of 0.5
        // scrolls nothing.
        scrollOffset -= (int) delta;
        // With fewer entries than VISIBLE_ENTRIES the upper bound is negative and max pins the
        // offset to 0.
        scrollOffset = Math.max(0, Math.min(scrollOffset, modEntries.size() - VISIBLE_ENTRIES));
        // Returns true whatever the delta, so the scroll counts as handled.
        return true;
    }
    
    private void disableSelectedMods() {
        if (selectedMods.isEmpty()) {
            showStatus("No mods selected", false);
            return;
        }
        
        int success = 0;
        int failed = 0;
        StringBuilder failedMods = new StringBuilder();
        
        // Iterates a copy of the selection.
        for (String modId : new HashSet<>(selectedMods)) {
            var result = ModManager.disableMod(modId);
            if (result.isSuccess()) {
                success++;
                // Update entry
                for (ModEntry entry : modEntries) {
                    // Only the first entry whose id matches exactly is updated.
                    if (entry.modId.equals(modId)) {
                        entry.disabled = true;
                        break;
                    }
                }
            } else {
                failed++;
                if (failedMods.length() > 0) failedMods.append(", ");
                failedMods.append(modId);
            }
        }
        
        // The selection is cleared whether or not each call succeeded, so failed ids must be
        // selected again to retry.
        selectedMods.clear();
        
        if (failed == 0) {
            showStatus(success + " mod(s) disabled. Restart to apply.", true);
        } else {
            // For example, 2 successes and 1 failure give "2 disabled, 1 failed: somemod".
            showStatus(success + " disabled, " + failed + " failed: " + failedMods, false);
        }
    }
    
    private void enableSelectedMods() {
        if (selectedMods.isEmpty()) {
            showStatus("No mods selected", false);
            return;
        }
        
        int success = 0;
        int failed = 0;
        
        for (String modId : new HashSet<>(selectedMods)) {
            var result = ModManager.enableMod(modId);
            if (result.isSuccess()) {
                success++;
                // Update entry
                for (ModEntry entry : modEntries) {
                    if (entry.modId.equals(modId)) {
                        entry.disabled = false;
                        break;
                    }
                }
            } else {
                failed++;
            }
        }
        
        selectedMods.clear();
        
        if (failed == 0) {
            showStatus(success + " mod(s) enabled. Restart to apply.", true);
        } else {
            // Unlike the disable path, failed ids are counted but not named.
            showStatus(success + " enabled, " + failed + " failed", false);
        }
    }
    
    private void selectRecommended() {
        // Replaces any earlier selection and skips recommended entries that are already disabled.
        selectedMods.clear();
        for (ModEntry entry : modEntries) {
            if (entry.recommended && !entry.disabled) {
                selectedMods.add(entry.modId);
            }
        }
        // The count reflects only the entries just selected, since the set was cleared first.
        showStatus("Selected " + selectedMods.size() + " suspected mod(s)", true);
    }
    
    private void showStatus(String message, boolean success) {
        this.statusMessage = message;
        this.statusMessageTime = System.currentTimeMillis();
        this.statusSuccess = success;
    }
    
    /**
     * The id is lowercased before the lookup, so "Forge" and "forge" are both skipped; the set is
     * rebuilt on each call.
     */
    private boolean isEssentialMod(String modId) {
        Set<String> essential = Set.of(
            "minecraft", "forge", "lantaza", "fml", "mcp"
        );
        return essential.contains(modId.toLowerCase());
    }
    
    @Override
    public boolean m_6913_() {
        return true;
    }
    
    /**
     * Represents a mod entry in the list
     */
    private static class ModEntry {
        final String modId;
        final String displayName;
        final String version;
        boolean disabled;
        final boolean recommended;
        
        ModEntry(String modId, String displayName, String version, boolean disabled, boolean recommended) {
            this.modId = modId;
            this.displayName = displayName;
            this.version = version;
            this.disabled = disabled;
            this.recommended = recommended;
        }
    }
}
