/*
 * Builds a screen that lists the mods from ModManager, with a search box, a scrolling ModList of
 * ModEntry rows on the left and a sidebar of action buttons on the right. Typing in the search box
 * stores a lowercased query in searchQuery and rebuilds the list, which keeps only mods whose
 * display name, id or description contains that query. A left click on a row sets selectedMod and
 * enables the toggle button. The toggle, force-reload, enable-all and disable-all actions call
 * DynamicModToggle, post a chat message when f_91074_ is non-null, and then rebuild the list,
 * while each render pass redraws every panel from live DynamicModToggle state.
 */
package com.lantaza.client.gui;

import com.lantaza.features.NewModScanner;
import com.lantaza.mods.DynamicModToggle;
import com.lantaza.mods.ModInfoData;
import com.lantaza.mods.ModManager;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Tela de listagem de todos os mods carregados com funcionalidade de ativar/desativar em runtime
 */
public class ModListScreen extends Screen {
    
    /**
     * The caller's screen; both the Done button and m_7379_ hand it to f_96541_.m_91152_ to leave
     * this screen.
     */
    private final Screen lastScreen;
    private ModList modList;
    private EditBox searchBox;
    private Button toggleRuntimeButton;
    private Button doneButton;
    private Button enableAllButton;
    private Button disableAllButton;
    private Button refreshButton;
    /**
     * The mod picked in the list, or null when none is picked. While it is null the toggle button
     * stays disabled and drawSelectedModInfo draws nothing.
     */
    private ModInfoData selectedMod;
    
    /**
     * Lowercased search text that ModList.refreshList reads. It starts empty, so the first build
     * lists every mod.
     */
    private String searchQuery = "";
    
    /**
     * Layout sizes in pixels. The list runs vertically between HEADER_HEIGHT and FOOTER_HEIGHT,
     * and SIDEBAR_WIDTH is kept free on the right for the action panel.
     */
    private static final int HEADER_HEIGHT = 80;
    private static final int FOOTER_HEIGHT = 90;
    private static final int SIDEBAR_WIDTH = 280;
    private static final int BUTTON_HEIGHT = 24;
    private static final int SPACING = 6;
    
    public ModListScreen(Screen lastScreen) {
        super(Component.m_237115_("lantaza.mods.title"));
        this.lastScreen = lastScreen;
    }
    
    @Override
    protected void m_7856_() {
        super.m_7856_();
        
        // Campo de pesquisa
        int searchWidth = 300;
        // The search box ends 20 pixels left of the sidebar. With f_96543_ = 854, searchX = 854 -
        // 280 - 300 - 20 = 254, so the box spans 254 to 554, and the sidebar starts at 574.
        int searchX = this.f_96543_ - SIDEBAR_WIDTH - searchWidth - 20;
        
        this.searchBox = new EditBox(this.f_96547_, searchX, 45, searchWidth, BUTTON_HEIGHT, 
            Component.m_237115_("lantaza.mods.search"));
        this.searchBox.m_257771_(Component.m_237115_("lantaza.mods.search.hint"));
        // The responder runs on every text change. The null check covers any call made before
        // modList is created a few lines below.
        this.searchBox.m_94151_(query -> {
            // Lowercasing with Locale.ROOT matches the Locale.ROOT lowercasing of mod fields in
            // refreshList, so the search ignores case.
            this.searchQuery = query.toLowerCase(Locale.ROOT);
            if (this.modList != null) {
                this.modList.refreshList();
            }
        });
        this.m_142416_(this.searchBox);
        
        // Lista de mods
        int listWidth = this.f_96543_ - SIDEBAR_WIDTH - 20;
        // Rows are 36 pixels high, and the list lies between the header and the footer. The
        // ModList constructor already calls refreshList, so searchQuery must hold its value before
        // this line runs.
        this.modList = new ModList(this.f_96541_, listWidth, this.f_96544_, HEADER_HEIGHT, this.f_96544_ - FOOTER_HEIGHT, 36);
        this.m_7787_(this.modList);
        
        // Sidebar - Botão principal
        int sidebarX = this.f_96543_ - SIDEBAR_WIDTH + 10;
        int buttonWidth = SIDEBAR_WIDTH - 20;
        int buttonY = HEADER_HEIGHT + 20;
        
        this.toggleRuntimeButton = Button.m_253074_(
            Component.m_237113_("⚡ Toggle Selected Mod"),
            button -> toggleSelectedModRuntime()
        )
            .m_252987_(sidebarX, buttonY, buttonWidth, 32)
            .m_253136_();
        this.m_142416_(this.toggleRuntimeButton);
        // It starts disabled because nothing is selected yet. ModList.m_6987_ turns it on and off
        // as the selection changes.
        this.toggleRuntimeButton.f_93623_ = false;
        // A 32-pixel button plus a 6-pixel gap.
        buttonY += 38;
        
        // Botão Reload
        Button reloadButton = Button.m_253074_(
            Component.m_237113_("🔄 Force Reload Selected"),
            button -> forceReloadSelected()
        )
            .m_252987_(sidebarX, buttonY, buttonWidth, BUTTON_HEIGHT)
            .m_253136_();
        this.m_142416_(reloadButton);
        // BUTTON_HEIGHT plus 12, followed by 10 more pixels, opens a wider gap before the bulk
        // enable and disable buttons.
        buttonY += BUTTON_HEIGHT + 12;
        
        // Separador visual
        buttonY += 10;
        
        this.enableAllButton = Button.m_253074_(
            Component.m_237115_("lantaza.hotswap.enable_all"),
            button -> enableAllMods()
        )
            .m_252987_(sidebarX, buttonY, buttonWidth, BUTTON_HEIGHT)
            .m_253136_();
        this.m_142416_(this.enableAllButton);
        buttonY += BUTTON_HEIGHT + SPACING;
        
        this.disableAllButton = Button.m_253074_(
            Component.m_237115_("lantaza.hotswap.disable_all"),
            button -> disableAllMods()
        )
            .m_252987_(sidebarX, buttonY, buttonWidth, BUTTON_HEIGHT)
            .m_253136_();
        this.m_142416_(this.disableAllButton);
        buttonY += BUTTON_HEIGHT + 12;
        
        // Tracing buttonY from HEADER_HEIGHT + 20 = 100: toggle at 100, reload at 138, enable-all
        // at 184, disable-all at 214, and refresh at 250 down to 274. That is just above the Quick
        // Stats text that drawSidebar places at 276.
        this.refreshButton = Button.m_253074_(
            Component.m_237115_("lantaza.mods.refresh"),
            button -> {
                // The scanner is refreshed before the list is rebuilt, so new rows read fresh
                // scanner data. The selection is then cleared and the toggle button disabled,
                // because the rebuilt list holds new entry objects.
                com.lantaza.features.NewModScanner.refresh();
                modList.refreshList();
                selectedMod = null;
                toggleRuntimeButton.f_93623_ = false;
            }
        )
            .m_252987_(sidebarX, buttonY, buttonWidth, BUTTON_HEIGHT)
            .m_253136_();
        this.m_142416_(this.refreshButton);
        
        // Botão Done
        this.doneButton = Button.m_253074_(
            Component.m_237115_("gui.done"),
            button -> this.f_96541_.m_91152_(lastScreen)
        )
            .m_252987_(sidebarX, this.f_96544_ - BUTTON_HEIGHT - 11, buttonWidth, BUTTON_HEIGHT)
            .m_253136_();
        this.m_142416_(this.doneButton);
    }
    
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Draw order sets the layering: background, header, sidebar panel, list, the info box over
        // the sidebar, and the footer, with the super call last so whatever it paints lands on
        // top.
        this.m_280273_(guiGraphics);
        
        // Renderiza header
        drawHeader(guiGraphics);
        
        // Renderiza sidebar
        drawSidebar(guiGraphics);
        
        // Renderiza lista
        this.modList.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        
        // Renderiza caixa de informação do mod selecionado
        drawSelectedModInfo(guiGraphics);
        
        // Renderiza footer
        drawFooter(guiGraphics);
        
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }
    
    private void drawHeader(GuiGraphics guiGraphics) {
        // Background do header
        guiGraphics.m_280509_(0, 0, this.f_96543_, HEADER_HEIGHT, 0xE0000000);
        guiGraphics.m_280509_(0, HEADER_HEIGHT - 2, this.f_96543_, HEADER_HEIGHT, 0xFF444444);
        
        // Título principal
        String title = "§l§6LantaZa v2.0 §f- §aAdvanced Mod Reloader";
        guiGraphics.m_280488_(this.f_96547_, title, 15, 15, 0xFFFFFF);
        
        // Estatísticas
        int totalMods = ModManager.getAllMods().size();
        // Active counts every mod, protected ones included, and inactive is simply the remainder.
        // For example, 40 mods with 31 active shows 9 inactive.
        long activeMods = ModManager.getAllMods().stream()
            .filter(mod -> DynamicModToggle.isModActiveRuntime(mod.getModId()))
            .count();
        
        String stats = String.format("§7Total: §f%d §7| §aActive: §f%d §7| §cInactive: §f%d", 
            totalMods, activeMods, totalMods - activeMods);
        guiGraphics.m_280488_(this.f_96547_, stats, 15, 30, 0xAAAAAA);
        
        // Badge de runtime hotswap
        guiGraphics.m_280509_(15, 48, 180, 68, 0xFF2D5016);
        guiGraphics.m_280509_(15, 48, 180, 49, 0xFF44FF44);
        guiGraphics.m_280509_(15, 67, 180, 68, 0xFF44FF44);
        guiGraphics.m_280488_(this.f_96547_, "⚡ §aFull Reload + Native Code!", 20, 52, 0xFFFFFF);
    }
    
    private void drawSidebar(GuiGraphics guiGraphics) {
        int sidebarX = this.f_96543_ - SIDEBAR_WIDTH;
        
        // Background da sidebar
        guiGraphics.m_280509_(sidebarX, HEADER_HEIGHT, this.f_96543_, this.f_96544_ - FOOTER_HEIGHT, 0xE0101010);
        guiGraphics.m_280509_(sidebarX, HEADER_HEIGHT, sidebarX + 2, this.f_96544_ - FOOTER_HEIGHT, 0xFF444444);
        
        // Título da sidebar
        guiGraphics.m_280488_(this.f_96547_, "§6§lActions", sidebarX + 10, HEADER_HEIGHT + 5, 0xFFFFFF);
        
        // Estatísticas rápidas
        int statsY = HEADER_HEIGHT + 196;
        guiGraphics.m_280488_(this.f_96547_, "§7§lQuick Stats:", sidebarX + 10, statsY, 0xAAAAAA);
        statsY += 12;
        
        List<ModInfoData> allMods = ModManager.getAllMods();
        int toggleableCount = 0;
        int active = 0;
        
        // Only mods that DynamicModToggle allows to toggle are counted here. These figures can
        // therefore be lower than the header's, which include protected mods.
        for (ModInfoData mod : allMods) {
            if (DynamicModToggle.canToggleRuntime(mod.getModId())) {
                toggleableCount++;
                if (DynamicModToggle.isModActiveRuntime(mod.getModId())) {
                    active++;
                }
            }
        }
        
        guiGraphics.m_280488_(this.f_96547_, "§7Toggleable: §f" + toggleableCount, sidebarX + 10, statsY, 0xFFFFFF);
        statsY += 10;
        guiGraphics.m_280488_(this.f_96547_, "§7Active now: §a" + active, sidebarX + 10, statsY, 0xFFFFFF);
        statsY += 10;
        guiGraphics.m_280488_(this.f_96547_, "§7Inactive now: §c" + (toggleableCount - active), sidebarX + 10, statsY, 0xFFFFFF);
        statsY += 10;
        
        // Estatísticas de novos mods
        int newModCount = com.lantaza.features.NewModScanner.getNewModCount();
        // The line appears only when the scanner reports at least one new mod. When it does, it
        // takes the row below Inactive now.
        if (newModCount > 0) {
            guiGraphics.m_280488_(this.f_96547_, "§e§lNew mods: §f" + newModCount, sidebarX + 10, statsY, 0xFFFFFF);
        }
    }
    
    private void drawSelectedModInfo(GuiGraphics guiGraphics) {
        // With no selection the box is skipped entirely, which leaves the sidebar area below the
        // stats empty.
        if (selectedMod == null) return;
        
        int sidebarX = this.f_96543_ - SIDEBAR_WIDTH;
        // The box starts at HEADER_HEIGHT + 240 = 320, below the quick stats, and is 130 pixels
        // tall. It is drawn after the list in the render pass.
        int infoY = HEADER_HEIGHT + 240;
        int infoWidth = SIDEBAR_WIDTH - 20;
        int infoX = sidebarX + 10;
        
        // Background da caixa
        guiGraphics.m_280509_(infoX, infoY, infoX + infoWidth, infoY + 130, 0xDD000000);
        guiGraphics.m_280509_(infoX, infoY, infoX + infoWidth, infoY + 2, 0xFF44FF44);
        
        infoY += 8;
        guiGraphics.m_280488_(this.f_96547_, "§6§lSelected Mod:", infoX + 5, infoY, 0xFFFFFF);
        infoY += 14;
        
        // Nome do mod
        String displayName = selectedMod.getDisplayName();
        // Names longer than 30 characters keep their first 27 characters plus three dots, so the
        // result is exactly 30. A 40-character name loses its last 13 characters.
        if (displayName.length() > 30) {
            displayName = displayName.substring(0, 27) + "...";
        }
        guiGraphics.m_280488_(this.f_96547_, "§f" + displayName, infoX + 5, infoY, 0xFFFFFF);
        infoY += 12;
        
        // Versão
        guiGraphics.m_280488_(this.f_96547_, "§7Version: §f" + selectedMod.getVersion(), infoX + 5, infoY, 0xFFFFFF);
        infoY += 12;
        
        // Mod ID
        String modId = selectedMod.getModId();
        // Ids longer than 28 characters are cut to 25 characters plus three dots, which is 28 in
        // all.
        if (modId.length() > 28) {
            modId = modId.substring(0, 25) + "...";
        }
        guiGraphics.m_280488_(this.f_96547_, "§7ID: §8" + modId, infoX + 5, infoY, 0xFFFFFF);
        infoY += 14;
        
        // Status
        boolean isActive = DynamicModToggle.isModActiveRuntime(selectedMod.getModId());
        String statusIcon = isActive ? "●" : "○";
        String statusText = isActive ? "ACTIVE" : "INACTIVE";
        int statusColor = isActive ? 0x00FF00 : 0xFF5555;
        
        guiGraphics.m_280488_(this.f_96547_, "§7Status: " + statusIcon + " §f" + statusText, infoX + 5, infoY, statusColor);
        infoY += 12;
        
        // Can toggle
        boolean canToggle = DynamicModToggle.canToggleRuntime(selectedMod.getModId());
        String toggleText = canToggle ? "§a✓ Can toggle" : "§c✗ Protected";
        guiGraphics.m_280488_(this.f_96547_, toggleText, infoX + 5, infoY, 0xFFFFFF);
    }
    
    private void drawFooter(GuiGraphics guiGraphics) {
        int footerY = this.f_96544_ - FOOTER_HEIGHT;
        
        // Background do footer
        guiGraphics.m_280509_(0, footerY, this.f_96543_, this.f_96544_, 0xE0000000);
        guiGraphics.m_280509_(0, footerY, this.f_96543_, footerY + 2, 0xFF444444);
        
        // Instruções
        guiGraphics.m_280488_(this.f_96547_, "§7§oClick a mod to select it, then use sidebar buttons to toggle", 15, footerY + 10, 0xAAAAAA);
        guiGraphics.m_280488_(this.f_96547_, "§a⚡ §7v2.0: Full mod reload with native code support - Like Garry's Mod!", 15, footerY + 22, 0xFFFFFF);
    }
    
    @Override
    public void m_7379_() {
        this.f_96541_.m_91152_(lastScreen);
    }
    
    private void toggleSelectedModRuntime() {
        if (selectedMod != null) {
            // Protected mods are refused with a chat message and left untouched. With f_91074_
            // null, the refusal is silent.
            if (!DynamicModToggle.canToggleRuntime(selectedMod.getModId())) {
                if (this.f_96541_.f_91074_ != null) {
                    this.f_96541_.f_91074_.m_213846_(Component.m_237113_("§c[LantaZa v2.0] Cannot toggle protected mod!"));
                }
                return;
            }
            
            // The returned boolean chooses between the ENABLED and DISABLED wording of the message
            // below.
            boolean newState = DynamicModToggle.toggleModRuntime(selectedMod.getModId());
            
            if (this.f_96541_.f_91074_ != null) {
                this.f_96541_.f_91074_.m_213846_(Component.m_237113_(
                    String.format("§a[LantaZa v2.0] ⚡ %s: %s",
                        selectedMod.getDisplayName(),
                        newState ? "§2✓ ENABLED (Full Reload)" : "§c✗ DISABLED (Unloaded)"
                    )
                ));
            }
            
            // Atualiza a lista
            modList.refreshList();
        }
    }
    
    /**
     * A reload is two toggles of the same mod with a 100 ms pause between them, and the same
     * protection check as a single toggle comes first. A null selection, which the toggle button's
     * disabled state does not guard against here, just returns.
     */
    private void forceReloadSelected() {
        if (selectedMod == null) return;
        
        if (!DynamicModToggle.canToggleRuntime(selectedMod.getModId())) {
            if (this.f_96541_.f_91074_ != null) {
                this.f_96541_.f_91074_.m_213846_(Component.m_237113_("§c[LantaZa v2.0] Cannot reload protected mod!"));
            }
            return;
        }
        
        if (this.f_96541_.f_91074_ != null) {
            this.f_96541_.f_91074_.m_213846_(Component.m_237113_(
                String.format("§e[LantaZa v2.0] 🔄 Reloading %s...",
                    selectedMod.getDisplayName()
                )
            ));
        }
        
        DynamicModToggle.toggleModRuntime(selectedMod.getModId());
        
        try {
            // This sleep blocks the thread that handles the click. Any exception from it, an
            // interrupt included, is ignored, and the second toggle still runs.
            Thread.sleep(100);
        } catch (Exception e) {
            // Ignora
        }
        
        DynamicModToggle.toggleModRuntime(selectedMod.getModId());
        
        if (this.f_96541_.f_91074_ != null) {
            this.f_96541_.f_91074_.m_213846_(Component.m_237113_(
                String.format("§a[LantaZa v2.0] ✓ Reloaded %s successfully!",
                    selectedMod.getDisplayName()
                )
            ));
        }
        
        modList.refreshList();
    }
    
    private void enableAllMods() {
        // The count returned by DynamicModToggle is shown as is in the chat message.
        int count = DynamicModToggle.enableAllRuntime();
        
        if (this.f_96541_.f_91074_ != null) {
            this.f_96541_.f_91074_.m_213846_(Component.m_237113_(
                String.format("§a[LantaZa v2.0] ⚡ Enabled %d mods (Full Reload)", count)
            ));
        }
        
        modList.refreshList();
    }
    
    private void disableAllMods() {
        // Mirrors enableAllMods, using the count from disableAllRuntime.
        int count = DynamicModToggle.disableAllRuntime();
        
        if (this.f_96541_.f_91074_ != null) {
            this.f_96541_.f_91074_.m_213846_(Component.m_237113_(
                String.format("§c[LantaZa v2.0] ⚡ Disabled %d mods (Unloaded)", count)
            ));
        }
        
        modList.refreshList();
    }
    
    /**
     * Lista de mods
     */
    private class ModList extends ObjectSelectionList<ModEntry> {
        
        /**
         * The list fills itself as soon as it is built, reading the outer screen's searchQuery and
         * ModManager.
         */
        public ModList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
            super(minecraft, width, height, y0, y1, itemHeight);
            refreshList();
        }
        
        public void refreshList() {
            // Old entries are cleared first, so each rebuild starts empty and no mod appears
            // twice.
            this.m_93516_();
            
            List<ModInfoData> mods = ModManager.getAllMods();
            for (ModInfoData mod : mods) {
                // An empty query keeps every mod. Otherwise a mod stays if its display name, id or
                // description, each lowercased, contains the query: the query "core" keeps a mod
                // with the id "mycore".
                if (!searchQuery.isEmpty()) {
                    boolean matchesName = mod.getDisplayName().toLowerCase(Locale.ROOT).contains(searchQuery);
                    boolean matchesId = mod.getModId().toLowerCase(Locale.ROOT).contains(searchQuery);
                    boolean matchesDesc = mod.getDescription().toLowerCase(Locale.ROOT).contains(searchQuery);
                    if (!matchesName && !matchesId && !matchesDesc) {
                        continue;
                    }
                }
                
                this.m_7085_(new ModEntry(mod));
            }
        }
        
        @Override
        public void m_6987_(ModEntry entry) {
            super.m_6987_(entry);
            if (entry != null) {
                selectedMod = entry.modInfo;
                toggleRuntimeButton.f_93623_ = true;
            } else {
                selectedMod = null;
                toggleRuntimeButton.f_93623_ = false;
            }
        }
        
        @Override
        public int m_5759_() {
            return this.f_93388_ - 50;
        }
        
        @Override
        protected int m_5756_() {
            return this.f_93388_ - 25;
        }
    }
    
    /**
     * Entrada de mod
     */
    private class ModEntry extends ObjectSelectionList.Entry<ModEntry> {
        /**
         * The mod this row draws. The list's selection override copies it into selectedMod.
         */
        private final ModInfoData modInfo;
        
        public ModEntry(ModInfoData modInfo) {
            this.modInfo = modInfo;
        }
        
        @Override
        public void m_6311_(GuiGraphics guiGraphics, int index, int top, int left, int width, int height,
                          int mouseX, int mouseY, boolean isMouseOver, float partialTick) {
            
            boolean isActive = DynamicModToggle.isModActiveRuntime(modInfo.getModId());
            // Selection is matched with equals rather than entry identity, so a row still shows as
            // selected after refreshList rebuilds the entries.
            boolean isSelected = modInfo.equals(selectedMod);
            
            // Background
            int bgColor = isSelected ? 0x80444444 : (isMouseOver ? 0x60222222 : 0x40181818);
            guiGraphics.m_280509_(left + 2, top + 1, left + width - 2, top + height - 1, bgColor);
            
            // Barra lateral
            int borderColor = isActive ? 0xFF44FF44 : 0xFFFF5555;
            guiGraphics.m_280509_(left + 2, top + 1, left + 5, top + height - 1, borderColor);
            
            // Status icon
            String statusIcon = isActive ? "●" : "○";
            guiGraphics.m_280488_(ModListScreen.this.f_96547_, statusIcon, left + 10, top + 3, borderColor);
            
            // Nome do mod
            String modName = modInfo.getDisplayName();
            // Names longer than 35 characters become 32 characters plus three dots.
            if (modName.length() > 35) {
                modName = modName.substring(0, 32) + "...";
            }
            int nameColor = isActive ? 0xFFFFFF : 0xAAAAAA;
            guiGraphics.m_280488_(ModListScreen.this.f_96547_, "§l" + modName, left + 25, top + 3, nameColor);
            
            // Badge "NEW!"
            List<String> newMods = com.lantaza.features.NewModScanner.getNewMods();
            boolean isNewMod = false;
            for (String newModFile : newMods) {
                if (newModFile.contains(modInfo.getModId()) || newModFile.contains(modInfo.getDisplayName().toLowerCase().replace(" ", ""))) {
                    isNewMod = true;
                    break;
                }
            }
            
            if (isNewMod) {
                // The badge is 40 pixels wide and ends 5 pixels before the right edge of the row.
                int newBadgeX = left + width - 45;
                guiGraphics.m_280509_(newBadgeX, top + 2, newBadgeX + 40, top + 12, 0xFFFFAA00);
                guiGraphics.m_280509_(newBadgeX, top + 2, newBadgeX + 40, top + 3, 0xFFFFFF00);
                guiGraphics.m_280509_(newBadgeX, top + 11, newBadgeX + 40, top + 12, 0xFFFFFF00);
                guiGraphics.m_280488_(ModListScreen.this.f_96547_, "§l§0NEW!", newBadgeX + 5, top + 3, 0x000000);
            }
            
            // Versão badge
            String version = "v" + modInfo.getVersion();
            int versionWidth = ModListScreen.this.f_96547_.m_92895_(version);
            // The version badge moves 40 pixels further left when the NEW badge is shown. With
            // width 300 and versionWidth 30, it starts at left + 255 normally and at left + 215
            // with the badge.
            int versionBadgeX = isNewMod ? left + width - versionWidth - 55 : left + width - versionWidth - 15;
            guiGraphics.m_280509_(versionBadgeX - 3, top + 2, versionBadgeX + versionWidth + 3, top + 12, 0x60000000);
            guiGraphics.m_280488_(ModListScreen.this.f_96547_, version, versionBadgeX, top + 3, 0xFFAA00);
            
            // Mod ID
            String modId = modInfo.getModId();
            // Ids longer than 45 characters become 42 characters plus three dots.
            if (modId.length() > 45) {
                modId = modId.substring(0, 42) + "...";
            }
            guiGraphics.m_280488_(ModListScreen.this.f_96547_, "§8" + modId, left + 25, top + 15, 0x888888);
            
            // Pode toggle?
            boolean canToggle = DynamicModToggle.canToggleRuntime(modInfo.getModId());
            String toggleInfo = canToggle ? "§7⚡ HotSwap ready" : "§c🔒 Protected";
            guiGraphics.m_280488_(ModListScreen.this.f_96547_, toggleInfo, left + 25, top + 25, 0xFFFFFF);
            
            // Borda de seleção
            if (isSelected) {
                guiGraphics.m_280509_(left + 2, top + 1, left + width - 2, top + 2, 0xFF44FF44);
                guiGraphics.m_280509_(left + 2, top + height - 2, left + width - 2, top + height - 1, 0xFF44FF44);
            }
        }
        
        @Override
        public Component m_142172_() {
            return Component.m_237113_(modInfo.getDisplayName());
        }
        
        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // Only button 0 selects a row and reports the click as handled. Any other button
            // returns false.
            if (button == 0) {
                // This goes through the outer modList field, so the selection override updates
                // selectedMod and the toggle button.
                modList.m_6987_(this);
                return true;
            }
            return false;
        }
    }
}
