/*
 * Shows four buttons that each open another configuration or statistics screen, passing this
 * screen as their parent, plus a Done button. Done calls m_7379_, which saves ModConfig.SPEC and
 * then switches back to the screen given to the constructor.
 */
package com.lantaza.client.gui;

import com.lantaza.config.ModConfig;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Configuration screen for the LantaZa mod.
 */
public class ModConfigScreen extends Screen {
    
    /**
     * The screen that m_7379_ switches back to.
     */
    private final Screen parent;
    
    // Configuration values
    private CycleButton<Boolean> crashRecoveryButton;
    private CycleButton<Boolean> showErrorsButton;
    private CycleButton<Boolean> autoDisableButton;
    
    public ModConfigScreen(Screen parent) {
        super(Component.m_237115_("lantaza.config.title"));
        this.parent = parent;
    }
    
    /**
     * Buttons are 300 wide with left edge f_96543_ / 2 - 150, so a value of 400 gives 50; rows
     * start at y 60 and step by 25, giving 60, 85, 110 and 135.
     */
    @Override
    protected void m_7856_() {
        // The superclass version runs before any buttons are added.
        super.m_7856_();
        
        int buttonWidth = 300;
        int buttonHeight = 20;
        int centerX = this.f_96543_ / 2 - buttonWidth / 2;
        int startY = 60;
        
        // Advanced configuration button
        this.m_142416_(Button.m_253074_(
            Component.m_237115_("lantaza.config.advanced"),
            button -> this.f_96541_.m_91152_(new AdvancedConfigScreen(this))
        ).m_252987_(centerX, startY, buttonWidth, buttonHeight).m_253136_());
        
        // Statistics button
        this.m_142416_(Button.m_253074_(
            Component.m_237115_("lantaza.config.statistics"),
            button -> this.f_96541_.m_91152_(new StatisticsScreen(this))
        ).m_252987_(centerX, startY + 25, buttonWidth, buttonHeight).m_253136_());
        
        // Enhanced statistics button
        this.m_142416_(Button.m_253074_(
            Component.m_237115_("lantaza.config.enhanced_stats"),
            button -> this.f_96541_.m_91152_(new EnhancedStatisticsScreen(this))
        ).m_252987_(centerX, startY + 50, buttonWidth, buttonHeight).m_253136_());
        
        // Dependencies button
        this.m_142416_(Button.m_253074_(
            Component.m_237115_("lantaza.config.dependencies"),
            button -> this.f_96541_.m_91152_(new ModDependenciesScreen(this))
        ).m_252987_(centerX, startY + 75, buttonWidth, buttonHeight).m_253136_());
        
        // Done button
        this.m_142416_(Button.m_253074_(
            Component.m_237115_("gui.done"),
            button -> this.m_7379_()
        ).m_252987_(this.f_96543_ / 2 - 100, this.f_96544_ - 40, 200, 20).m_253136_());
    }
    
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draws the title at y 20 and the translated subtitle at y 40, then calls super last.
        this.m_280273_(graphics);
        
        // Title
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 20, 0xFFFFFF);
        
        // Subtitle
        graphics.m_280653_(this.f_96547_, 
            Component.m_237115_("lantaza.config.subtitle"), 
            this.f_96543_ / 2, 40, 0xAAAAAA);
        
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
    
    @Override
    public void m_7379_() {
        // When f_96541_ is null, nothing happens: neither the save nor the screen switch.
        // Otherwise the save runs before switching back to parent.
        if (this.f_96541_ != null) {
            // Save configuration
            ModConfig.SPEC.save();
            this.f_96541_.m_91152_(parent);
        }
    }
}
