/*
 * Shows a scrollable settings screen for the mod's ForgeConfigSpec values, with rows grouped under
 * category headers and Apply, Cancel and Reset buttons below. The row widgets never write the
 * config directly. Each edit becomes a ConfigEntry in pendingChanges, which keeps only the latest
 * entry per setting id. applyChanges writes that queue into the config values, saves the spec,
 * reloads the features and passes the parent screen to m_91152_. Cancel drops the queue, and Reset
 * refills it with defaults without saving. Rows read the queue when they are constructed, and they
 * build their buttons on first draw and reposition them on every draw.
 */
package com.lantaza.client.gui;

import com.lantaza.config.ModConfig;
import com.lantaza.features.FeatureManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.ForgeConfigSpec;

public class AdvancedConfigScreen extends Screen {

    /**
     * Passed to f_96541_.m_91152_ by both applyChanges and m_7379_.
     */
    private final Screen parent;
    private ConfigList configList;

    private Button applyButton;
    private Button cancelButton;
    private Button resetButton;

    /**
     * Holds unsaved edits, at most one per setting id, because queueChange removes the older entry
     * before adding. Nothing here reaches ModConfig until applyChanges runs. Apply and Cancel
     * empty the list; Reset empties it and then refills it with defaults.
     */
    private final List<ConfigEntry> pendingChanges = new ArrayList<>();

    private enum Category {
        GENERAL, ORIGINAL_FEATURES, MONITORING, PREVENTION, OPTIMIZATION, UTILITY, HOTSWAP
    }

    public AdvancedConfigScreen(Screen parent) {
        super(Component.m_237115_("lantaza.advconfig.title"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // The list spans y 32 to height - 32 with 25-pixel rows. For a screen height of 240 that
        // is 32 to 208. The buttons sit at height - 28. The info line at height - 40 (200) falls
        // inside the list's lower edge and is drawn after the list.
        this.configList = new ConfigList(f_96541_, f_96543_, f_96544_ - 64, 32, f_96544_ - 32, 25);
        m_7787_(this.configList);

        // Three 100-pixel buttons with 4-pixel gaps, starting at width/2 - 154. For a width of 400
        // they start at x 46, 150 and 254, so the row spans 46 to 354, centred on 200.
        this.applyButton = m_142416_(Button.m_253074_(
                Component.m_237115_("lantaza.advconfig.apply"),
                button -> applyChanges()
        ).m_252987_(f_96543_ / 2 - 154, f_96544_ - 28, 100, 20).m_253136_());

        // Routes through m_7379_, so clicking Cancel discards queued edits the same way any other
        // call to it does.
        this.cancelButton = m_142416_(Button.m_253074_(
                Component.m_237115_("lantaza.advconfig.cancel"),
                button -> m_7379_()
        ).m_252987_(f_96543_ / 2 - 50, f_96544_ - 28, 100, 20).m_253136_());

        // Only queues defaults; nothing is written until Apply is pressed.
        this.resetButton = m_142416_(Button.m_253074_(
                Component.m_237115_("lantaza.advconfig.reset"),
                button -> resetToDefaults()
        ).m_252987_(f_96543_ / 2 + 54, f_96544_ - 28, 100, 20).m_253136_());

        // A new ConfigList is filled on every run of m_7856_. Through pendingValue, the new rows
        // start from queued values rather than saved ones.
        buildConfigList();
    }

    /**
     * Rows appear in call order, with each header followed by its settings. The id string is the
     * key in pendingChanges, so ids must be unique. If two rows shared one, one row's queue entry
     * would replace the other's, and the constructor casts could fail.
     */
    private void buildConfigList() {
        // ===== GENERAL =====
        configList.addCategory(Component.m_237115_("lantaza.advconfig.category.general"));
        configList.addBooleanEntry("enableCrashRecovery", ModConfig.ENABLE_CRASH_RECOVERY,
                Component.m_237115_("lantaza.advconfig.crash_recovery"),
                Component.m_237115_("lantaza.advconfig.crash_recovery.desc"));
        configList.addBooleanEntry("showNonCriticalErrors", ModConfig.SHOW_NON_CRITICAL_ERRORS,
                Component.m_237115_("lantaza.advconfig.show_errors"),
                Component.m_237115_("lantaza.advconfig.show_errors.desc"));
        configList.addBooleanEntry("autoDisableSuspectedMods", ModConfig.AUTO_DISABLE_SUSPECTED_MODS,
                Component.m_237115_("lantaza.advconfig.auto_disable"),
                Component.m_237115_("lantaza.advconfig.auto_disable.desc"));
        // This is the only integer row. Its - and + buttons move the value one step at a time
        // within 1 to 100.
        configList.addIntSliderEntry("maxErrorMessages", ModConfig.MAX_ERROR_MESSAGES,
                Component.m_237115_("lantaza.advconfig.max_errors"),
                Component.m_237115_("lantaza.advconfig.max_errors.desc"), 1, 100);

        // ===== ORIGINAL FEATURES =====
        configList.addCategory(Component.m_237115_("lantaza.advconfig.category.original"));
        // The label keys run from feature.1 to feature.31 without restarting at each category
        // header.
        configList.addBooleanEntry("enableAutoBackup", ModConfig.ENABLE_AUTO_BACKUP,
                Component.m_237115_("lantaza.advconfig.feature.1"),
                Component.m_237115_("lantaza.advconfig.feature.1.desc"));
        configList.addBooleanEntry("enablePerformanceMonitor", ModConfig.ENABLE_PERFORMANCE_MONITOR,
                Component.m_237115_("lantaza.advconfig.feature.2"),
                Component.m_237115_("lantaza.advconfig.feature.2.desc"));
        configList.addBooleanEntry("enableMemoryLeakDetector", ModConfig.ENABLE_MEMORY_LEAK_DETECTOR,
                Component.m_237115_("lantaza.advconfig.feature.3"),
                Component.m_237115_("lantaza.advconfig.feature.3.desc"));
        configList.addBooleanEntry("enableModConflictAnalyzer", ModConfig.ENABLE_MOD_CONFLICT_ANALYZER,
                Component.m_237115_("lantaza.advconfig.feature.4"),
                Component.m_237115_("lantaza.advconfig.feature.4.desc"));
        configList.addBooleanEntry("enableFpsStabilizer", ModConfig.ENABLE_FPS_STABILIZER,
                Component.m_237115_("lantaza.advconfig.feature.5"),
                Component.m_237115_("lantaza.advconfig.feature.5.desc"));
        configList.addBooleanEntry("enableCrashPredictor", ModConfig.ENABLE_CRASH_PREDICTOR,
                Component.m_237115_("lantaza.advconfig.feature.6"),
                Component.m_237115_("lantaza.advconfig.feature.6.desc"));
        configList.addBooleanEntry("enableErrorStatistics", ModConfig.ENABLE_ERROR_STATISTICS,
                Component.m_237115_("lantaza.advconfig.feature.7"),
                Component.m_237115_("lantaza.advconfig.feature.7.desc"));
        configList.addBooleanEntry("enableSafeMode", ModConfig.ENABLE_SAFE_MODE,
                Component.m_237115_("lantaza.advconfig.feature.8"),
                Component.m_237115_("lantaza.advconfig.feature.8.desc"));
        configList.addBooleanEntry("enableAutoReporter", ModConfig.ENABLE_AUTO_REPORTER,
                Component.m_237115_("lantaza.advconfig.feature.9"),
                Component.m_237115_("lantaza.advconfig.feature.9.desc"));
        configList.addBooleanEntry("enableEmergencySave", ModConfig.ENABLE_EMERGENCY_SAVE,
                Component.m_237115_("lantaza.advconfig.feature.10"),
                Component.m_237115_("lantaza.advconfig.feature.10.desc"));

        // ===== MONITORING =====
        configList.addCategory(Component.m_237115_("lantaza.advconfig.category.monitoring"));
        configList.addBooleanEntry("enableChunkLoadMonitor", ModConfig.ENABLE_CHUNK_LOAD_MONITOR,
                Component.m_237115_("lantaza.advconfig.feature.11"),
                Component.m_237115_("lantaza.advconfig.feature.11.desc"));
        configList.addBooleanEntry("enableNetworkLatencyMonitor", ModConfig.ENABLE_NETWORK_LATENCY_MONITOR,
                Component.m_237115_("lantaza.advconfig.feature.12"),
                Component.m_237115_("lantaza.advconfig.feature.12.desc"));
        configList.addBooleanEntry("enableResourcePackMonitor", ModConfig.ENABLE_RESOURCE_PACK_MONITOR,
                Component.m_237115_("lantaza.advconfig.feature.13"),
                Component.m_237115_("lantaza.advconfig.feature.13.desc"));
        configList.addBooleanEntry("enableEntityTracker", ModConfig.ENABLE_ENTITY_TRACKER,
                Component.m_237115_("lantaza.advconfig.feature.14"),
                Component.m_237115_("lantaza.advconfig.feature.14.desc"));
        configList.addBooleanEntry("enableShaderMonitor", ModConfig.ENABLE_SHADER_MONITOR,
                Component.m_237115_("lantaza.advconfig.feature.15"),
                Component.m_237115_("lantaza.advconfig.feature.15.desc"));

        // ===== PREVENTION =====
        configList.addCategory(Component.m_237115_("lantaza.advconfig.category.prevention"));
        configList.addBooleanEntry("enableStackOverflowPreventer", ModConfig.ENABLE_STACK_OVERFLOW_PREVENTER,
                Component.m_237115_("lantaza.advconfig.feature.16"),
                Component.m_237115_("lantaza.advconfig.feature.16.desc"));
        configList.addBooleanEntry("enableDeadlockDetector", ModConfig.ENABLE_DEADLOCK_DETECTOR,
                Component.m_237115_("lantaza.advconfig.feature.17"),
                Component.m_237115_("lantaza.advconfig.feature.17.desc"));
        configList.addBooleanEntry("enableDiskSpaceMonitor", ModConfig.ENABLE_DISK_SPACE_MONITOR,
                Component.m_237115_("lantaza.advconfig.feature.18"),
                Component.m_237115_("lantaza.advconfig.feature.18.desc"));
        configList.addBooleanEntry("enableExceptionSuppressor", ModConfig.ENABLE_EXCEPTION_SUPPRESSOR,
                Component.m_237115_("lantaza.advconfig.feature.19"),
                Component.m_237115_("lantaza.advconfig.feature.19.desc"));
        configList.addBooleanEntry("enableCrashPatternAnalyzer", ModConfig.ENABLE_CRASH_PATTERN_ANALYZER,
                Component.m_237115_("lantaza.advconfig.feature.20"),
                Component.m_237115_("lantaza.advconfig.feature.20.desc"));

        // ===== OPTIMIZATION =====
        configList.addCategory(Component.m_237115_("lantaza.advconfig.category.optimization"));
        configList.addBooleanEntry("enableRenderOptimizer", ModConfig.ENABLE_RENDER_OPTIMIZER,
                Component.m_237115_("lantaza.advconfig.feature.21"),
                Component.m_237115_("lantaza.advconfig.feature.21.desc"));
        configList.addBooleanEntry("enableGCOptimizer", ModConfig.ENABLE_GC_OPTIMIZER,
                Component.m_237115_("lantaza.advconfig.feature.22"),
                Component.m_237115_("lantaza.advconfig.feature.22.desc"));
        configList.addBooleanEntry("enableTextureOptimizer", ModConfig.ENABLE_TEXTURE_OPTIMIZER,
                Component.m_237115_("lantaza.advconfig.feature.23"),
                Component.m_237115_("lantaza.advconfig.feature.23.desc"));
        configList.addBooleanEntry("enableChunkMemoryOptimizer", ModConfig.ENABLE_CHUNK_MEMORY_OPTIMIZER,
                Component.m_237115_("lantaza.advconfig.feature.24"),
                Component.m_237115_("lantaza.advconfig.feature.24.desc"));
        configList.addBooleanEntry("enableTickRateOptimizer", ModConfig.ENABLE_TICK_RATE_OPTIMIZER,
                Component.m_237115_("lantaza.advconfig.feature.25"),
                Component.m_237115_("lantaza.advconfig.feature.25.desc"));

        // ===== UTILITY =====
        configList.addCategory(Component.m_237115_("lantaza.advconfig.category.utility"));
        configList.addBooleanEntry("enableAutoScreenshotter", ModConfig.ENABLE_AUTO_SCREENSHOTTER,
                Component.m_237115_("lantaza.advconfig.feature.26"),
                Component.m_237115_("lantaza.advconfig.feature.26.desc"));
        configList.addBooleanEntry("enableConfigBackup", ModConfig.ENABLE_CONFIG_BACKUP,
                Component.m_237115_("lantaza.advconfig.feature.27"),
                Component.m_237115_("lantaza.advconfig.feature.27.desc"));
        configList.addBooleanEntry("enableSystemInfoCollector", ModConfig.ENABLE_SYSTEM_INFO_COLLECTOR,
                Component.m_237115_("lantaza.advconfig.feature.28"),
                Component.m_237115_("lantaza.advconfig.feature.28.desc"));
        configList.addBooleanEntry("enableCommandHistory", ModConfig.ENABLE_COMMAND_HISTORY,
                Component.m_237115_("lantaza.advconfig.feature.29"),
                Component.m_237115_("lantaza.advconfig.feature.29.desc"));
        configList.addBooleanEntry("enableQuickTeleport", ModConfig.ENABLE_QUICK_TELEPORT,
                Component.m_237115_("lantaza.advconfig.feature.30"),
                Component.m_237115_("lantaza.advconfig.feature.30.desc"));

        // ===== HOTSWAP =====
        configList.addCategory(Component.m_237115_("lantaza.advconfig.category.hotswap"));
        configList.addBooleanEntry("enableHotModToggle", ModConfig.ENABLE_HOT_MOD_TOGGLE,
                Component.m_237115_("lantaza.advconfig.feature.31"),
                Component.m_237115_("lantaza.advconfig.feature.31.desc"));
    }

    /**
     * Scans the queue and returns the value queued for id, or saved when nothing is queued. Since
     * queueChange keeps one entry per id, findFirst meets the only match. For example, saved true
     * with a queued false gives false.
     */
    private Object pendingValue(String id, Object saved) {
        return pendingChanges.stream().filter(e -> e.id.equals(id)).map(e -> e.value).findFirst().orElse(saved);
    }

    /**
     * Removing first keeps the one-per-id rule. Adding at the end orders the queue by each
     * setting's most recent edit, so applyChanges writes the latest value of each setting.
     */
    private void queueChange(ConfigEntry entry) {
        pendingChanges.removeIf(e -> e.id.equals(entry.id));
        pendingChanges.add(entry);
    }

    /**
     * Sets every queued value first, then saves, then reloads features, so the reload runs after
     * the new values are set and saved. With an empty queue it still saves, reloads and leaves the
     * screen.
     */
    private void applyChanges() {
        for (ConfigEntry entry : pendingChanges) {
            entry.apply();
        }
        ModConfig.SPEC.save();
        // обновляем фичи после применения
        FeatureManager.reloadFeatures();
        // The chat confirmation is skipped when f_96541_ or f_91074_ is null. The text is a
        // formatting code followed by the translated "applied" message.
        if (f_96541_ != null && f_96541_.f_91074_ != null) {
            f_96541_.f_91074_.m_5661_(
                Component.m_237113_("§a[LantaZa] " + Component.m_237115_("lantaza.advconfig.applied").getString()),
                false);
        }
        // Cleared only after every entry has been applied and the spec saved.
        pendingChanges.clear();
        f_96541_.m_91152_(parent);
    }

    /**
     * Clearing first lets each row's resetToDefault start a fresh queue. Afterwards the queue
     * holds one default per row whose default has the expected type, even for rows already at
     * their default. The config stays untouched until Apply, and Cancel still discards the reset.
     */
    private void resetToDefaults() {
        pendingChanges.clear();
        configList.resetAllToDefaults();
        if (f_96541_ != null && f_96541_.f_91074_ != null) {
            f_96541_.f_91074_.m_5661_(
                Component.m_237113_("§e[LantaZa] " + Component.m_237115_("lantaza.advconfig.reset_done").getString()),
                false);
        }
    }

    /**
     * Discards the queue without applying anything, then passes parent to m_91152_. That call is
     * skipped when f_96541_ is null.
     */
    @Override
    public void m_7379_() {
        pendingChanges.clear();
        if (f_96541_ != null) {
            f_96541_.m_91152_(parent);
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Drawing order matters here because later drawing overlays earlier. The background goes
        // first, then the list, the title centred at y 12, and the grey info line at height - 40;
        // the super call comes last.
        m_280273_(graphics);
        configList.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280653_(this.f_96547_, this.f_96539_, f_96543_ / 2, 12, 0xFFFFFF);
        graphics.m_280653_(this.f_96547_,
                Component.m_237115_("lantaza.advconfig.info"),
                f_96543_ / 2, f_96544_ - 40, 0xAAAAAA);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    // ==========================================
    // СПИСОК НАСТРОЕК
    // ==========================================

    private class ConfigList extends ContainerObjectSelectionList<ConfigList.Entry> {

        /**
         * Forwards its arguments unchanged. The outer screen passes height - 64, the top and
         * bottom bounds, and a row height of 25.
         */
        public ConfigList(Minecraft mc, int width, int height, int y0, int y1, int itemHeight) {
            super(mc, width, height, y0, y1, itemHeight);
        }

        public void addCategory(Component title) {
            m_7085_(new CategoryEntry(title));
        }

        public void addBooleanEntry(String id, ForgeConfigSpec.BooleanValue value,
                                     Component name, Component desc) {
            m_7085_(new BooleanEntry(id, value, name, desc));
        }

        public void addIntSliderEntry(String id, ForgeConfigSpec.IntValue value,
                                       Component name, Component desc, int min, int max) {
            m_7085_(new IntSliderEntry(id, value, name, desc, min, max));
        }

        /**
         * Only ConfigEntryBase rows reset; header rows are skipped. Each reset queues through
         * queueChange, so the row order here becomes the queue order.
         */
        public void resetAllToDefaults() {
            for (Entry entry : m_6702_()) {
                if (entry instanceof ConfigEntryBase configEntry) {
                    configEntry.resetToDefault();
                }
            }
        }

        /**
         * Both overrides derive from f_93388_. With f_93388_ = 400, this returns 350 and the next
         * returns 394.
         */
        @Override
        public int m_5759_() {
            return f_93388_ - 50;
        }

        @Override
        protected int m_5756_() {
            return f_93388_ - 6;
        }

        /**
         * A common row type, so that headers and setting rows can share one list.
         */
        public abstract class Entry extends ContainerObjectSelectionList.Entry<Entry> {}

        // ==========================================
        // КАТЕГОРИЯ
        // ==========================================

        public class CategoryEntry extends Entry {
            /**
             * The header text, drawn with bold and colour formatting codes 5 pixels in from the
             * row's left and top.
             */
            private final Component title;

            public CategoryEntry(Component title) {
                this.title = title;
            }

            @Override
            public void m_6311_(GuiGraphics graphics, int index, int top, int left,
                                int width, int height, int mouseX, int mouseY,
                                boolean isMouseOver, float partialTick) {
                graphics.m_280488_(f_96547_, "§6§l" + title.getString(),
                        left + 5, top + 5, 0xFFFFFF);
                // Draws a one-pixel opaque grey line across the full row, one pixel above its
                // bottom. For top 100 and height 25 it fills y 123 to 124.
                graphics.m_280509_(left, top + height - 2, left + width, top + height - 1, 0xFF888888);
            }

            @Override
            public List<? extends GuiEventListener> m_6702_() {
                // The header has no child widgets, so it takes no clicks and adds nothing to
                // narration.
                return Collections.emptyList();
            }

            @Override
            public List<? extends NarratableEntry> m_142437_() {
                return Collections.emptyList();
            }
        }

        // ==========================================
        // БАЗОВЫЙ КЛАСС
        // ==========================================

        public abstract class ConfigEntryBase extends Entry {
            /**
             * The key used in pendingChanges and in every ConfigEntry this row queues. name and
             * description are only drawn.
             */
            protected final String id;
            protected final Component name;
            protected final Component description;

            public ConfigEntryBase(String id, Component name, Component description) {
                this.id = id;
                this.name = name;
                this.description = description;
            }

            /**
             * The shown implementations queue the default through queueChange instead of writing
             * the config value, so Cancel can still drop a reset.
             */
            public abstract void resetToDefault();
        }

        // ==========================================
        // BOOLEAN
        // ==========================================

        public class BooleanEntry extends ConfigEntryBase {
            /**
             * Handed to every queued ConfigEntry so that apply knows which value to set.
             */
            private final ForgeConfigSpec.BooleanValue configValue;
            private Button toggleButton;
            /**
             * The value shown on the button. It can differ from the saved value until Apply.
             */
            private boolean currentValue;

            public BooleanEntry(String id, ForgeConfigSpec.BooleanValue value,
                               Component name, Component desc) {
                super(id, name, desc);
                this.configValue = value;
                // Starts from a queued value if there is one. The cast holds as long as only
                // Boolean values are queued under this id.
                this.currentValue = (Boolean) AdvancedConfigScreen.this.pendingValue(id, value.get());
            }

            @Override
            public void m_6311_(GuiGraphics graphics, int index, int top, int left,
                                int width, int height, int mouseX, int mouseY,
                                boolean isMouseOver, float partialTick) {
                graphics.m_280488_(f_96547_, name.getString(), left + 5, top + 5, 0xFFFFFF);
                String desc = description.getString();
                // Caps the text at 60 characters. A 70-character description becomes its first 57
                // characters plus "...", 60 in all; 60 characters or fewer are shown whole.
                if (desc.length() > 60) desc = desc.substring(0, 57) + "...";
                graphics.m_280488_(f_96547_, "§7§o" + desc, left + 5, top + 15, 0xAAAAAA);

                // The button is built on first draw, because left and width are first known here.
                // Until then m_6702_ and m_142437_ return empty lists.
                if (toggleButton == null) {
                    toggleButton = Button.m_253074_(
                            Component.m_237115_(currentValue ? "lantaza.config.enabled" : "lantaza.config.disabled"),
                            button -> {
                                // Each click flips the value, relabels the button and queues the
                                // result. Clicking twice queues the saved value again instead of
                                // removing the entry, so Apply still writes it.
                                currentValue = !currentValue;
                                button.m_93666_(Component.m_237115_(
                                        currentValue ? "lantaza.config.enabled" : "lantaza.config.disabled"));
                                AdvancedConfigScreen.this.queueChange(new ConfigEntry(id, currentValue, configValue));
                            }
                    ).m_252987_(left + width - 75, top + 2, 70, 20).m_253136_();
                }

                // Moved on every frame, since top and left change as the list scrolls. The button
                // ends 5 pixels from the row's right edge (width - 75 + 70).
                toggleButton.m_264152_(left + width - 75, top + 2);
                toggleButton.m_88315_(graphics, mouseX, mouseY, partialTick);
            }

            @Override
            public void resetToDefault() {
                // When the default is not a Boolean, the row stays unchanged and nothing is
                // queued.
                Object defaultValue = configValue.getDefault();
                if (defaultValue instanceof Boolean bool) {
                    currentValue = bool;
                    AdvancedConfigScreen.this.queueChange(new ConfigEntry(id, currentValue, configValue));
                    // Relabels only if the button exists. Otherwise the first draw builds it from
                    // the new currentValue.
                    if (toggleButton != null) {
                        toggleButton.m_93666_(Component.m_237115_(
                                currentValue ? "lantaza.config.enabled" : "lantaza.config.disabled"));
                    }
                }
            }

            @Override
            public List<? extends GuiEventListener> m_6702_() {
                // Empty until the first draw; narration gets the same button.
                return toggleButton != null ? List.of(toggleButton) : Collections.emptyList();
            }

            @Override
            public List<? extends NarratableEntry> m_142437_() {
                return toggleButton != null ? List.of(toggleButton) : Collections.emptyList();
            }
        }

        // ==========================================
        // INT SLIDER
        // ==========================================

        public class IntSliderEntry extends ConfigEntryBase {
            private final ForgeConfigSpec.IntValue configValue;
            /**
             * min and max bound only the - and + steps, not the starting value read in the
             * constructor or a reset default.
             */
            private final int min;
            private final int max;
            private int currentValue;
            private Button decreaseButton;
            private Button increaseButton;

            public IntSliderEntry(String id, ForgeConfigSpec.IntValue value,
                                 Component name, Component desc, int min, int max) {
                super(id, name, desc);
                this.configValue = value;
                this.min = min;
                this.max = max;
                // Same as the boolean row: a queued Integer wins over the saved value, and the
                // cast relies on only Integer values being queued under this id.
                this.currentValue = (Integer) AdvancedConfigScreen.this.pendingValue(id, value.get());
            }

            @Override
            public void m_6311_(GuiGraphics graphics, int index, int top, int left,
                                int width, int height, int mouseX, int mouseY,
                                boolean isMouseOver, float partialTick) {
                graphics.m_280488_(f_96547_, name.getString(), left + 5, top + 5, 0xFFFFFF);
                String desc = description.getString();
                // A 55-character cap. A 70-character description becomes 52 characters plus "...",
                // 55 in all.
                if (desc.length() > 55) desc = desc.substring(0, 52) + "...";
                graphics.m_280488_(f_96547_, "§7§o" + desc, left + 5, top + 15, 0xAAAAAA);

                if (decreaseButton == null) {
                    decreaseButton = Button.m_253074_(Component.m_237113_("-"), button -> {
                        // At the lower bound a click changes nothing and queues nothing. With min
                        // 1 and a value of 1, "-" leaves 1.
                        if (currentValue > min) {
                            currentValue--;
                            AdvancedConfigScreen.this.queueChange(new ConfigEntry(id, currentValue, configValue));
                        }
                    }).m_252987_(left + width - 100, top + 2, 20, 20).m_253136_();

                    increaseButton = Button.m_253074_(Component.m_237113_("+"), button -> {
                        // At the upper bound "+" is ignored, so with max 100 a value of 100 stays
                        // 100.
                        if (currentValue < max) {
                            currentValue++;
                            AdvancedConfigScreen.this.queueChange(new ConfigEntry(id, currentValue, configValue));
                        }
                    }).m_252987_(left + width - 25, top + 2, 20, 20).m_253136_();
                }

                // "-" covers width - 100 to width - 80 and "+" covers width - 25 to width - 5. The
                // number is drawn at width - 62, between them, from currentValue on each frame.
                decreaseButton.m_264152_(left + width - 100, top + 2);
                increaseButton.m_264152_(left + width - 25, top + 2);
                decreaseButton.m_88315_(graphics, mouseX, mouseY, partialTick);
                increaseButton.m_88315_(graphics, mouseX, mouseY, partialTick);
                graphics.m_280137_(f_96547_, String.valueOf(currentValue),
                        left + width - 62, top + 8, 0xFFFFFF);
            }

            @Override
            public void resetToDefault() {
                Object defaultValue = configValue.getDefault();
                if (defaultValue instanceof Integer i) {
                    // No relabel is needed, because the next draw shows the new currentValue.
                    currentValue = i;
                    AdvancedConfigScreen.this.queueChange(new ConfigEntry(id, currentValue, configValue));
                }
            }

            @Override
            public List<? extends GuiEventListener> m_6702_() {
                // Returns both buttons or neither; both are created in the same first draw.
                return (decreaseButton != null && increaseButton != null) ?
                        List.of(decreaseButton, increaseButton) : Collections.emptyList();
            }

            @Override
            public List<? extends NarratableEntry> m_142437_() {
                return (decreaseButton != null && increaseButton != null) ?
                        List.of(decreaseButton, increaseButton) : Collections.emptyList();
            }
        }
    }

    // ==========================================
    // ВНУТРЕННИЙ КЛАСС ДЛЯ ИЗМЕНЕНИЙ
    // ==========================================

    private static class ConfigEntry {
        /**
         * One queued edit: the setting id, its boxed Boolean or Integer value, and the config
         * value it will be written into.
         */
        final String id;
        final Object value;
        final ForgeConfigSpec.ConfigValue<?> configValue;

        public ConfigEntry(String id, Object value, ForgeConfigSpec.ConfigValue<?> configValue) {
            this.id = id;
            this.value = value;
            this.configValue = configValue;
        }

        public void apply() {
            // Writes only when the target type and the value type match: a BooleanValue with a
            // Boolean, or an IntValue with an Integer. Any other pairing does nothing.
            if (configValue instanceof ForgeConfigSpec.BooleanValue && value instanceof Boolean) {
                ((ForgeConfigSpec.BooleanValue) configValue).set((Boolean) value);
            } else if (configValue instanceof ForgeConfigSpec.IntValue && value instanceof Integer) {
                ((ForgeConfigSpec.IntValue) configValue).set((Integer) value);
            }
        }
    }
}
