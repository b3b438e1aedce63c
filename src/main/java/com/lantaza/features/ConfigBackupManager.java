package com.lantaza.features;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;

/**
 * ConfigBackupManager copies the config files into a timestamped folder in config/lantaza_backups
 * at start and every 30 minutes of play.
 */
public class ConfigBackupManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Path CONFIG_DIR = Paths.get("config");
    private static final Path BACKUP_DIR = CONFIG_DIR.resolve("lantaza_backups");
    private static final int BACKUP_INTERVAL_TICKS = 36000; // 30 minutes at 20 ticks per second
    private static int tickCounter = 0;

    /**
     * Create a config backup now and restart the interval
     */
    public static void init() {
        tickCounter = 0;
        createBackup();
    }

    /**
     * Count a client tick and create a backup when the interval is reached
     */
    public static void tick() {
        tickCounter++;
        if (tickCounter >= BACKUP_INTERVAL_TICKS) {
            tickCounter = 0;
            createBackup();
        }
    }

    /**
     * Copy the regular files directly in config/ into a new timestamped backup folder
     */
    private static void createBackup() {
        if (!Files.isDirectory(CONFIG_DIR)) {
            return;
        }

        String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
        Path backupFolder = BACKUP_DIR.resolve(timestamp);
        int copied = 0;

        try {
            Files.createDirectories(backupFolder);

            // Only regular files: sub-folders, including the backup folder itself, are skipped
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(CONFIG_DIR, Files::isRegularFile)) {
                for (Path file : stream) {
                    Files.copy(file, backupFolder.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
                    copied++;
                }
            }

            LOGGER.info("Config backup created: {} files in {}", copied, backupFolder);
        } catch (IOException e) {
            LOGGER.error("Failed to create config backup", e);
        }
    }
}
