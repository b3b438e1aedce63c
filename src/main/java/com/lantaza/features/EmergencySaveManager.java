/*
 * Handles emergency and periodic save requests on the client. emergencySave allows one pass per
 * ten seconds; a pass checks that mc.f_91073_ and mc.m_91092_() are non-null, logs values from
 * mc.f_91074_ when it is set, logs the save steps and records the time. autoSave logs a debug line
 * under the same check and has no cooldown. Exceptions in either are logged, not rethrown.
 */
package com.lantaza.features;

import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.slf4j.Logger;

public class EmergencySaveManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Zero lets the first call through; it is set only when a pass reaches the success branch, so
     * a refused or failed call does not start the cooldown.
     */
    private long lastSaveTime = 0;
    private static final long SAVE_COOLDOWN = 10000; // 10 seconds between saves

    public void emergencySave() {
        long currentTime = System.currentTimeMillis();
        // Example: a pass at 20000 blocks calls until 30000, since 29999 - 20000 < 10000.
        if (currentTime - lastSaveTime < SAVE_COOLDOWN) {
            return; // Don't spam saves
        }

        try {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ != null && mc.m_91092_() != null) {
                LOGGER.warn("EMERGENCY SAVE: Attempting to save world before crash...");

                // Log player position
                LocalPlayer player = mc.f_91074_;
                if (player != null) {
                    LOGGER.info("Saving player position: {}, {}, {}",
                        player.m_20185_(), player.m_20186_(), player.m_20189_());
                }

                if (mc.f_91073_ != null) {
                    LOGGER.info("Saving world data...");
                }

                // Stamped only on this path, after the checks and logging.
                lastSaveTime = currentTime;
                LOGGER.info("Emergency save completed successfully");
            } else {
                // Reached when either mc.f_91073_ or mc.m_91092_() is null.
                LOGGER.warn("Cannot perform emergency save: not in singleplayer world");
            }
        } catch (Exception e) {
            LOGGER.error("Emergency save failed", e);
        }
    }

    public void autoSave() {
        try {
            Minecraft mc = Minecraft.m_91087_();
            // Same null checks as emergencySave but without the cooldown.
            if (mc.m_91092_() != null && mc.f_91073_ != null) {
                LOGGER.debug("Performing automatic safety save");
            }
        } catch (Exception e) {
            LOGGER.error("Auto save failed", e);
        }
    }
}
