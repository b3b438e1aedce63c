package com.lantaza.features;

import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;

/**
 * SafeModeManager stores the safe mode flag in a config file
 * and keeps the list of mods allowed while safe mode is on.
 */
public class SafeModeManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    
    private boolean safeModeEnabled = false;
    private final Set<String> safeModeWhitelist = new HashSet<>();
    /**
     * A relative path, resolved against the process working directory.
     */
    private File safeModeFile = new File("config/lantaza_safemode.txt");
    
    /**
     * Initialize safe mode manager
     */
    public SafeModeManager() {
        loadSafeModeStatus();
        initializeWhitelist();
    }
    
    /**
     * Initialize whitelist of critical mods that should load in safe mode
     */
    private void initializeWhitelist() {
        // These mods are considered safe and essential
        safeModeWhitelist.add("minecraft");
        safeModeWhitelist.add("forge");
        safeModeWhitelist.add("lantaza");
    }
    
    /**
     * Load safe mode status from file
     */
    private void loadSafeModeStatus() {
        // A missing file leaves safe mode off.
        if (safeModeFile.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(safeModeFile))) {
                String line = reader.readLine();
                // Only a first line of exactly "enabled" turns safe mode on. "Enabled", trailing
                // spaces or an empty file leave it off.
                safeModeEnabled = "enabled".equals(line);
                if (safeModeEnabled) {
                    LOGGER.warn("Safe Mode is ENABLED");
                }
            } catch (IOException e) {
                LOGGER.error("Failed to load safe mode status", e);
            }
        }
    }
    
    /**
     * Enable safe mode
     */
    public void enableSafeMode() {
        // The in-memory flag changes even if saving fails. A failed save is only logged, so the
        // next start reads the old state.
        safeModeEnabled = true;
        saveSafeModeStatus();
        LOGGER.warn("Safe Mode has been ENABLED. Restart required.");
    }
    
    /**
     * Disable safe mode
     */
    public void disableSafeMode() {
        safeModeEnabled = false;
        saveSafeModeStatus();
        LOGGER.info("Safe Mode has been DISABLED");
    }
    
    /**
     * Save safe mode status to file
     */
    private void saveSafeModeStatus() {
        // FileWriter truncates, so the file holds only the single word. If the config directory is
        // missing, this throws an IOException that is logged.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(safeModeFile))) {
            writer.write(safeModeEnabled ? "enabled" : "disabled");
        } catch (IOException e) {
            LOGGER.error("Failed to save safe mode status", e);
        }
    }
    
    /**
     * Check if safe mode is enabled
     */
    public boolean isSafeModeEnabled() {
        return safeModeEnabled;
    }
    
    /**
     * Check if a mod is allowed in safe mode
     */
    public boolean isModAllowedInSafeMode(String modId) {
        // Exact, case-sensitive match. "Forge" is not allowed, but "forge" is.
        return safeModeWhitelist.contains(modId);
    }
}
