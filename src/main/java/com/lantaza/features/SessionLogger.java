/*
 * Writes a plain-text log for each game session into logs/lantaza_sessions and deletes such logs
 * once they are older than seven days. init() must run first: it creates the directory, opens the
 * session file, starts a background cleanup thread and runs one cleanup. Before init(), or after
 * shutdown(), every log call is silently dropped because the shared writer is null. The helper log
 * methods all pass through log(level, message), and shutdown() writes a footer, closes the writer
 * and stops the cleanup thread.
 */
package com.lantaza.features;

import com.mojang.logging.LogUtils;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.SharedConstants;

import org.slf4j.Logger;

/**
 * SessionLogger handles creation of minimal log files for each Minecraft session,
 * with automatic cleanup of logs older than 7 days.
 */
public class SessionLogger {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Path LOGS_DIR = Paths.get("logs", "lantaza_sessions");
    private static final long MAX_LOG_AGE_DAYS = 7;
    /**
     * Null before init(), after shutdown(), or when opening the file failed, which log() checks.
     */
    private static PrintWriter sessionLogWriter;
    private static String currentSessionFile;
    /**
     * Used only to build file names of the form session_yyyy-MM-dd_HH-mm-ss.log.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
    private static ScheduledExecutorService cleanupScheduler;
    
    /**
     * Initialize the session logger system
     */
    public static void init() {
        // An IOException from creating the directory or opening the file skips every later step,
        // leaving no writer and no scheduler.
        try {
            // Create logs directory if it doesn't exist
            Files.createDirectories(LOGS_DIR);
            
            // Create new session log file
            startNewSession();
            
            // Start cleanup scheduler
            startCleanupScheduler();
            
            LOGGER.info("SessionLogger initialized. Logs directory: {}", LOGS_DIR.toAbsolutePath());
            
            // Log session start
            log("INFO", "LantaZa session started");
            
            // Initial cleanup
            cleanupOldLogs();
            
        } catch (IOException e) {
            LOGGER.error("Failed to initialize SessionLogger", e);
        }
    }
    
    /**
     * Start a new session log file
     */
    private static void startNewSession() throws IOException {
        String timestamp = dateFormat.format(new Date());
        // Two sessions started in the same second get the same name, and the append-mode writer
        // below makes the second add to the first file.
        currentSessionFile = "session_" + timestamp + ".log";
        Path logFile = LOGS_DIR.resolve(currentSessionFile);
        
        // Autoflush is on, so each println reaches the file without waiting for close() and lines
        // written before a crash are kept.
        sessionLogWriter = new PrintWriter(
            new BufferedWriter(new FileWriter(logFile.toFile(), true)), 
            true
        );
        
        // Write session header
        sessionLogWriter.println("=".repeat(80));
        sessionLogWriter.println("LantaZa Session Log");
        sessionLogWriter.println("Started: " + new Date());
        sessionLogWriter.println("Minecraft Version: " + getMinecraftVersion());
        sessionLogWriter.println("=".repeat(80));
        sessionLogWriter.println();
    }
    
    /**
     * Log a message to the current session log
     */
    public static void log(String level, String message) {
        if (sessionLogWriter != null) {
            // A new formatter is built on each call, and lines come out as "[HH:mm:ss] [LEVEL]
            // message".
            String timestamp = new SimpleDateFormat("HH:mm:ss").format(new Date());
            sessionLogWriter.println(String.format("[%s] [%s] %s", timestamp, level, message));
        }
    }
    
    /**
     * Log an exception or error
     */
    public static void log(String level, String message, Throwable throwable) {
        log(level, message);
        // The message line is written first, then the stack trace; a null throwable writes only
        // the message.
        if (sessionLogWriter != null && throwable != null) {
            throwable.printStackTrace(sessionLogWriter);
        }
    }
    
    /**
     * Log mod state changes
     */
    public static void logModStateChange(String modId, boolean enabled) {
        log("INFO", String.format("Mod state changed: %s -> %s", 
            modId, enabled ? "ENABLED" : "DISABLED"));
    }
    
    /**
     * Log crash detection
     */
    public static void logCrash(String crashType, String details) {
        log("ERROR", "=== CRASH DETECTED ===");
        log("ERROR", "Type: " + crashType);
        log("ERROR", "Details: " + details);
        log("ERROR", "=".repeat(50));
    }
    
    /**
     * Log performance warnings
     */
    public static void logPerformanceWarning(String metric, double value, double threshold) {
        // Both numbers are rounded to two places, so 45.678 with threshold 30 logs "45.68
        // (threshold: 30.00)".
        log("WARN", String.format("Performance warning: %s = %.2f (threshold: %.2f)", 
            metric, value, threshold));
    }
    
    /**
     * Start the cleanup scheduler for old log files
     */
    private static void startCleanupScheduler() {
        // The first scheduled run is 6 hours after init(), which performs the immediate cleanup
        // itself.
        cleanupScheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "LantaZa-LogCleanup");
            // A daemon thread, so a pending cleanup does not keep the JVM alive at exit.
            t.setDaemon(true);
            return t;
        });
        
        // Run cleanup every 6 hours
        cleanupScheduler.scheduleAtFixedRate(() -> {
            // Exceptions are caught inside the task because a periodic task that throws is not run
            // again.
            try {
                cleanupOldLogs();
            } catch (Exception e) {
                LOGGER.error("Failed to cleanup old logs", e);
            }
        }, 6, 6, TimeUnit.HOURS);
    }
    
    /**
     * Cleanup log files older than 7 days
     */
    public static void cleanupOldLogs() {
        try {
            if (!Files.exists(LOGS_DIR)) {
                return;
            }
            
            // Files last modified strictly before now minus 7 days are deleted; the current
            // session file is still being appended to, so its time stays recent.
            Instant cutoffTime = Instant.now().minus(MAX_LOG_AGE_DAYS, ChronoUnit.DAYS);
            int deletedCount = 0;
            
            // Only names matching session_*.log are touched, and other files in the directory are
            // left alone.
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(LOGS_DIR, "session_*.log")) {
                for (Path logFile : stream) {
                    try {
                        Instant fileTime = Files.getLastModifiedTime(logFile).toInstant();
                        
                        if (fileTime.isBefore(cutoffTime)) {
                            Files.delete(logFile);
                            deletedCount++;
                            LOGGER.debug("Deleted old log file: {}", logFile.getFileName());
                        }
                    } catch (IOException e) {
                        // A failure on one file is logged, and the loop moves on to the next.
                        LOGGER.warn("Failed to delete old log file: {}", logFile, e);
                    }
                }
            }
            
            if (deletedCount > 0) {
                // Also written to the session file, but only while the writer is open.
                log("INFO", String.format("Cleaned up %d old log file(s) (older than %d days)", 
                    deletedCount, MAX_LOG_AGE_DAYS));
                LOGGER.info("Cleaned up {} old session log(s)", deletedCount);
            }
            
        } catch (IOException e) {
            LOGGER.error("Failed to cleanup old logs", e);
        }
    }
    
    /**
     * Get the current session log file name
     */
    public static String getCurrentSessionFile() {
        return currentSessionFile;
    }
    
    /**
     * Get the number of session logs
     */
    public static int getSessionLogCount() {
        try {
            if (!Files.exists(LOGS_DIR)) {
                return 0;
            }
            
            int count = 0;
            // The count includes the current session's file.
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(LOGS_DIR, "session_*.log")) {
                for (Path ignored : stream) {
                    count++;
                }
            }
            return count;
        } catch (IOException e) {
            LOGGER.error("Failed to count session logs", e);
            return 0;
        }
    }
    
    /**
     * Get total size of session logs in MB
     */
    public static double getTotalLogSize() {
        try {
            if (!Files.exists(LOGS_DIR)) {
                return 0;
            }
            
            long totalBytes = 0;
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(LOGS_DIR, "session_*.log")) {
                for (Path logFile : stream) {
                    // One unreadable file ends the whole sum, and the method returns 0.
                    totalBytes += Files.size(logFile);
                }
            }
            // Converts bytes to MB using 1024 * 1024, so 3145728 bytes gives 3.0.
            return totalBytes / (1024.0 * 1024.0);
        } catch (IOException e) {
            LOGGER.error("Failed to calculate total log size", e);
            return 0;
        }
    }
    
    /**
     * Shutdown the session logger
     */
    public static void shutdown() {
        // Logged before the writer is closed; on a second call the writer is already null, so
        // nothing is written.
        log("INFO", "LantaZa session ended");
        
        if (sessionLogWriter != null) {
            sessionLogWriter.println();
            sessionLogWriter.println("=".repeat(80));
            sessionLogWriter.println("Session Ended: " + new Date());
            sessionLogWriter.println("=".repeat(80));
            sessionLogWriter.close();
            // Setting the writer to null makes later log() calls do nothing instead of writing to
            // a closed stream.
            sessionLogWriter = null;
        }
        
        // A cleanup already running is allowed to finish, but no further runs happen.
        if (cleanupScheduler != null && !cleanupScheduler.isShutdown()) {
            cleanupScheduler.shutdown();
        }
        
        LOGGER.info("SessionLogger shutdown complete");
    }
    
    /**
     * Get Minecraft version
     */
    private static String getMinecraftVersion() {
        try {
            return SharedConstants.m_183709_().m_132493_();
        } catch (Exception e) {
            // Any failure while reading the version yields "Unknown", so the header is still
            // written.
            return "Unknown";
        }
    }
}
