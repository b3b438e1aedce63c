/*
 * Throttles backup requests to one per 300000ms (five minutes) and, when mc.f_91073_ and
 * mc.m_91092_() are both non-null, builds a timestamped backup name and logs it.
 */
package com.lantaza.features;

import com.mojang.logging.LogUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;

public class WorldBackupManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    
    private long lastBackupTime = 0;
    private static final long BACKUP_COOLDOWN = 300000;
    
    public void createBackup() {
        long currentTime = System.currentTimeMillis();
        // The first call always passes because lastBackupTime starts at 0.
        if (currentTime - lastBackupTime < BACKUP_COOLDOWN) {
            return;
        }
        
        try {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null || mc.m_91092_() == null) {
                return;
            }
            
            String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
            String backupName = "lantaza_backup_" + timestamp;
            
            LOGGER.info("Creating emergency backup: {}", backupName);
            
            // The cooldown is recorded only after the null checks pass, so early returns do not
            // delay the next attempt.
            lastBackupTime = currentTime;
            
        } catch (Exception e) {
            LOGGER.error("Failed to create backup", e);
        }
    }
    
    public File[] listBackups() {
        return new File[0];
    }
}
