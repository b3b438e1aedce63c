/*
 * Lists the mods reported by HotModToggleEngine, filters them by search text, and lets the user
 * switch one mod, all togglable mods, or safe mode through the engine. allMods holds the engine's
 * list sorted by display name; filteredMods is the matching subset that ModListWidget turns into
 * one ModEntry per mod. A click on an entry calls setSelectedMod, which updates the toggle button.
 * A successful single toggle and each bulk action call refreshModList, which reloads from the
 * engine and clears the selection. Status messages carry a timestamp and are drawn for three
 * seconds.
 */
package com.lantaza.client.gui;

import com.mojang.logging.LogUtils;
import com.lantaza.features.hotswap.HotModToggleEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.slf4j.Logger;

/**
 * GUI for hot-toggling mods at runtime.
 */
public class HotModToggleScreen extends Screen {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final Screen lastScreen;
    private EditBox searchBox;
    private ModListWidget modListWidget;
    private Button toggleButton;
    private Button enableAllButton;
    private Button disableAllButton;
    private Button safeModeButton;
    private Button refreshButton;

    /**
     * Replaced on every refresh and sorted case-insensitively by display name; the bulk actions
     * loop over this list, not filteredMods, so they ignore the search text.
     */
    private List<HotModToggleEngine.ModInfo> allMods;
    /**
     * Always a new list built from allMods, and the only list handed to the list widget.
     */
    private List<HotModToggleEngine.ModInfo> filteredMods;
    /**
     * Set only through setSelectedMod and cleared by refreshModList; it can stay set while the
     * search hides its entry.
     */
    private HotModToggleEngine.ModInfo selectedMod = null;

    private String statusMessage = "";
    private int statusColor = 0xFFFFFF;
    /**
     * Milliseconds from System.currentTimeMillis, compared with STATUS_DISPLAY_TIME during
     * drawing.
     */
    private long statusTimestamp = 0;
    private static final long STATUS_DISPLAY_TIME = 3000; // 3 seconds

    public HotModToggleScreen(Screen lastScreen) {
        super(Component.m_237113_("Hot Mod Toggle - Runtime Control"));
        this.lastScreen = lastScreen;
    }

    /**
     * refreshModList runs before searchBox, modListWidget and toggleButton exist, so its null
     * checks skip the filter and widget update; the widget is filled from filteredMods right after
     * it is created.
     */
    @Override
    protected void m_7856_() {
        // Refresh mod list
        refreshModList();

        // Search box
        searchBox = new EditBox(f_96547_, f_96543_ / 2 - 200, 22, 300, 20, Component.m_237113_("Search mods..."));
        searchBox.m_257771_(Component.m_237113_("Search by name or ID..."));
        // Each text change calls onSearchChanged, which re-filters allMods without asking the
        // engine again.
        searchBox.m_94151_(this::onSearchChanged);
        m_142416_(searchBox);

        // Mod list widget
        modListWidget = new ModListWidget(f_96541_, f_96543_, f_96544_, 48, f_96544_ - 64, 36, this);
        modListWidget.setMods(filteredMods);
        m_7787_(modListWidget);

        // Toggle button (for selected mod)
        toggleButton = Button.m_253074_(Component.m_237113_("Toggle Mod (ON/OFF)"), button -> {
            // Guards against a null selection; toggleSelectedMod checks again.
            if (selectedMod != null) {
                toggleSelectedMod();
            }
        }).m_252987_(f_96543_ / 2 - 200, f_96544_ - 52, 130, 20).m_253136_();
        // f_93623_ starts false and becomes true only in setSelectedMod for a mod with canToggle
        // set; refreshModList sets it false again.
        toggleButton.f_93623_ = false;
        m_142416_(toggleButton);

        // Enable all button
        enableAllButton = Button.m_253074_(Component.m_237113_("Enable All"), button -> {
            enableAllMods();
        }).m_252987_(f_96543_ / 2 - 65, f_96544_ - 52, 60, 20).m_253136_();
        m_142416_(enableAllButton);

        // Disable all button
        disableAllButton = Button.m_253074_(Component.m_237113_("Disable All"), button -> {
            disableAllMods();
        }).m_252987_(f_96543_ / 2 + 5, f_96544_ - 52, 60, 20).m_253136_();
        m_142416_(disableAllButton);

        // Safe mode button
        safeModeButton = Button.m_253074_(
            Component.m_237113_(HotModToggleEngine.isSafeModeActive() ? "Safe Mode: ON" : "Safe Mode: OFF"),
            button -> {
                toggleSafeMode();
            }
        ).m_252987_(f_96543_ / 2 + 75, f_96544_ - 52, 90, 20).m_253136_();
        m_142416_(safeModeButton);

        // Refresh button
        refreshButton = Button.m_253074_(Component.m_237113_("Refresh"), button -> {
            refreshModList();
            // The green message is shown even when refreshModList has just caught an error and set
            // a red one, because this call overwrites it.
            setStatusMessage("Mod list refreshed", 0x00FF00);
        }).m_252987_(f_96543_ / 2 + 175, f_96544_ - 52, 60, 20).m_253136_();
        m_142416_(refreshButton);

        // Done button
        m_142416_(Button.m_253074_(Component.m_237113_("Done"), button -> {
            // Returns to the screen passed to the constructor.
            f_96541_.m_91152_(lastScreen);
        }).m_252987_(f_96543_ / 2 - 100, f_96544_ - 28, 200, 20).m_253136_());
    }

    private void refreshModList() {
        try {
            // Clear selected mod first to prevent stale references
            selectedMod = null;
            // toggleButton is still null on the first call, made before the buttons are built.
            if (toggleButton != null) {
                toggleButton.f_93623_ = false;
            }

            // The returned list is sorted in place; with the case-insensitive compare, "beta" and
            // "Alpha" end up as "Alpha", "beta".
            allMods = HotModToggleEngine.getAllMods();
            
            // Sort by display name
            allMods.sort((a, b) -> a.displayName.compareToIgnoreCase(b.displayName));

            // Apply current filter
            if (searchBox != null && !searchBox.m_94155_().isEmpty()) {
                // Re-applies the current search after reloading, matching mod ID or display name
                // ignoring case; "Core" becomes "core" and matches ID "mycore".
                String search = searchBox.m_94155_().toLowerCase();
                filteredMods = allMods.stream()
                        .filter(mod -> mod.modId.toLowerCase().contains(search) ||
                                      mod.displayName.toLowerCase().contains(search))
                        .collect(Collectors.toList());
            } else {
                filteredMods = new ArrayList<>(allMods);
            }

            if (modListWidget != null) {
                modListWidget.setMods(filteredMods);
            }
            
            LOGGER.info("Mod list refreshed: {} total mods, {} after filter", allMods.size(), filteredMods.size());
        } catch (Exception e) {
            // The selection is already cleared before anything can throw; the error is logged and
            // shown as a red status message.
            LOGGER.error("Error refreshing mod list", e);
            setStatusMessage("Error refreshing mods: " + e.getMessage(), 0xFF0000);
        }
    }

    /**
     * Uses the same match rule as refreshModList, but neither reloads from the engine nor clears
     * selectedMod.
     */
    private void onSearchChanged(String search) {
        if (search.isEmpty()) {
            filteredMods = new ArrayList<>(allMods);
        } else {
            String lowerSearch = search.toLowerCase();
            filteredMods = allMods.stream()
                    .filter(mod -> mod.modId.toLowerCase().contains(lowerSearch) ||
                                  mod.displayName.toLowerCase().contains(lowerSearch))
                    .collect(Collectors.toList());
        }

        if (modListWidget != null) {
            modListWidget.setMods(filteredMods);
        }
    }

    private void toggleSelectedMod() {
        if (selectedMod == null) return;

        // newState is the opposite of the enabled flag cached in the ModInfo, not a fresh query.
        boolean newState = !selectedMod.enabled;
        HotModToggleEngine.ToggleOperationResult result = HotModToggleEngine.toggleMod(selectedMod.modId, newState);

        // On failure nothing is reloaded, so the list and selection stay as they were.
        if (result.success) {
            // The message reads selectedMod before refreshModList sets it to null; swapping the
            // two lines would throw a NullPointerException.
            setStatusMessage("✓ " + selectedMod.displayName + " " + (newState ? "enabled" : "disabled"), 0x00FF00);
            refreshModList();
        } else {
            setStatusMessage("✗ Failed: " + result.message, 0xFF0000);
        }
    }

    private void enableAllMods() {
        int count = 0;
        // Counts only mods that are togglable, disabled, and whose toggle succeeded; with two such
        // mods and one failure the status reads "Enabled 1 mods", still in green.
        for (HotModToggleEngine.ModInfo mod : allMods) {
            // Because && short-circuits, toggleMod is called only for mods that pass the first two
            // checks.
            if (mod.canToggle && !mod.enabled && HotModToggleEngine.toggleMod(mod.modId, true).success) {
                count++;
            }
        }
        setStatusMessage("✓ Enabled " + count + " mods", 0x00FF00);
        refreshModList();
    }

    private void disableAllMods() {
        int count = 0;
        for (HotModToggleEngine.ModInfo mod : allMods) {
            // Mirrors enableAllMods: only enabled, togglable mods are switched off, and only
            // successes are counted.
            if (mod.canToggle && mod.enabled && HotModToggleEngine.toggleMod(mod.modId, false).success) {
                count++;
            }
        }
        setStatusMessage("✓ Disabled " + count + " mods", 0x00FF00);
        refreshModList();
    }

    private void toggleSafeMode() {
        // Branches on the engine's state, not on the button label.
        if (HotModToggleEngine.isSafeModeActive()) {
            HotModToggleEngine.disableSafeMode();
            safeModeButton.m_93666_(Component.m_237113_("Safe Mode: OFF"));
            setStatusMessage("Safe mode disabled", 0xFFAA00);
        } else {
            HotModToggleEngine.enableSafeMode();
            safeModeButton.m_93666_(Component.m_237113_("Safe Mode: ON"));
            setStatusMessage("Safe mode enabled", 0x00FF00);
        }
    }

    public void setSelectedMod(HotModToggleEngine.ModInfo mod) {
        this.selectedMod = mod;
        this.toggleButton.f_93623_ = (mod != null && mod.canToggle);

        if (mod != null) {
            this.toggleButton.m_93666_(Component.m_237113_(
                mod.enabled ? "Disable Mod" : "Enable Mod"
            ));
        }
    }

    private void setStatusMessage(String message, int color) {
        this.statusMessage = message;
        this.statusColor = color;
        this.statusTimestamp = System.currentTimeMillis();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Draws the list, title, statistics line, selected-mod details, any live status message and
     * the safe mode warning, then calls super last.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        this.m_280273_(graphics);
        modListWidget.m_88315_(graphics, mouseX, mouseY, partialTicks);

        graphics.m_280653_(this.f_96547_, this.f_96539_, f_96543_ / 2, 6, 0xFFFFFF);

        // Draw mod count
        Map<String, Object> stats = HotModToggleEngine.getStatistics();
        // Statistics are fetched each frame. Each of the four values must be an integral type for
        // %d; a missing key is null, which %d prints as "null".
        String subtitle = String.format("Total: %d | Enabled: %d | Disabled: %d | Hot-Swaps: %d",
                stats.get("totalMods"), stats.get("enabledMods"), stats.get("disabledMods"), stats.get("totalToggles"));
        graphics.m_280137_(this.f_96547_, subtitle, f_96543_ / 2, 32, 0xAAAAAA);

        // Draw selected mod info
        if (selectedMod != null) {
            // Detail lines start 80 above f_96544_ and step down 10 each; the status column sits
            // at f_96543_ / 2 + 100.
            int infoY = f_96544_ - 80;
            graphics.m_280488_(this.f_96547_, "Selected: " + selectedMod.displayName, f_96543_ / 2 - 200, infoY, 0xFFFFFF);
            graphics.m_280488_(this.f_96547_, "ID: " + selectedMod.modId, f_96543_ / 2 - 200, infoY + 10, 0xAAAAAA);
            graphics.m_280488_(this.f_96547_, "Version: " + selectedMod.version, f_96543_ / 2 - 200, infoY + 20, 0xAAAAAA);

            String status = selectedMod.enabled ? "ENABLED" : "DISABLED";
            int modStatusColor = selectedMod.enabled ? 0x00FF00 : 0xFF0000;
            graphics.m_280488_(this.f_96547_, "Status: " + status, f_96543_ / 2 + 100, infoY, modStatusColor);

            if (!selectedMod.canToggle) {
                graphics.m_280488_(this.f_96547_, "⚠ Protected mod", f_96543_ / 2 + 100, infoY + 10, 0xFFAA00);
            }
        }

        // Draw status message
        if (!statusMessage.isEmpty()) {
            // A message set at 1000 ms is drawn while the clock reads below 4000; afterwards the
            // text is kept but not drawn.
            long timeSinceStatus = System.currentTimeMillis() - statusTimestamp;
            if (timeSinceStatus < STATUS_DISPLAY_TIME) {
                graphics.m_280137_(this.f_96547_, statusMessage, f_96543_ / 2, f_96544_ - 90, statusColor);
            }
        }

        // Draw warning if safe mode is active
        if (HotModToggleEngine.isSafeModeActive()) {
            graphics.m_280488_(this.f_96547_, "⚠ SAFE MODE ACTIVE", 10, 10, 0xFFAA00);
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTicks);
    }

    /**
     * Custom list widget for displaying mods.
     */
    private static class ModListWidget extends ContainerObjectSelectionList<ModEntry> {

        /**
         * Passed to every entry, which uses it for f_96547_ and for setSelectedMod.
         */
        private final HotModToggleScreen parent;

        public ModListWidget(Minecraft mc, int width, int height, int top, int bottom, int itemHeight, HotModToggleScreen parent) {
            super(mc, width, height, top, bottom, itemHeight);
            this.parent = parent;
        }

        public void setMods(List<HotModToggleEngine.ModInfo> mods) {
            // m_93516_ runs before any entries are added, then one ModEntry is added per ModInfo,
            // in list order.
            this.m_93516_();
            for (HotModToggleEngine.ModInfo mod : mods) {
                this.m_7085_(new ModEntry(mod, parent));
            }
        }
    }

    /**
     * Entry in the mod list showing a single mod.
     */
    private static class ModEntry extends ContainerObjectSelectionList.Entry<ModEntry> {
        /**
         * Holds the ModInfo object from the list it was built from; a refresh replaces entries
         * with new ones.
         */
        private final HotModToggleEngine.ModInfo mod;
        private final HotModToggleScreen parent;

        public ModEntry(HotModToggleEngine.ModInfo mod, HotModToggleScreen parent) {
            this.mod = mod;
            this.parent = parent;
        }

        /**
         * Draws the name in green or red at top + 2, the ID in grey at top + 12, a filled or
         * hollow dot 20 from the right, and a lock 35 from the right for protected mods.
         */
        @Override
        public void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height,
                          int mouseX, int mouseY, boolean isMouseOver, float partialTicks) {

            // Render mod name with status color
            int color = mod.enabled ? 0x00FF00 : 0xFF0000;
            graphics.m_280488_(parent.f_96547_, mod.displayName, left + 5, top + 2, color);

            // Render mod ID
            graphics.m_280488_(parent.f_96547_, mod.modId, left + 5, top + 12, 0x888888);

            // Render status indicator
            String status = mod.enabled ? "●" : "○";
            graphics.m_280488_(parent.f_96547_, status, left + width - 20, top + 2, color);

            // Render protected indicator
            if (!mod.canToggle) {
                graphics.m_280488_(parent.f_96547_, "🔒", left + width - 35, top + 2, 0xFFAA00);
            }
        }

        /**
         * Any mouse button selects this entry's mod and returns true.
         */
        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // Directly set selected mod without relying on list selection
            parent.setSelectedMod(mod);
            return true;
        }

        @Override
        public java.util.List<? extends GuiEventListener> m_6702_() {
            return java.util.Collections.emptyList();
        }

        @Override
        public java.util.List<? extends NarratableEntry> m_142437_() {
            return java.util.Collections.emptyList();
        }

        @Override
        public void m_168854_(NarrationElementOutput output) {
            // Narrates only the display name, as TITLE.
            output.m_169143_(NarratedElementType.TITLE, mod.displayName);
        }
    }
}
