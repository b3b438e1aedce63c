/*
 * Samples the client's frame rate and nudges two client options down or up in small steps toward a
 * target FPS, all through shared static state. tick() is the entry point and allows one pass per
 * 30 s. Each pass snapshots the original option values once, then lowers them when FPS is below
 * target, or raises them toward the snapshot when FPS exceeds the target by more than 30. Every
 * change goes into a bounded in-memory log, and restoreDefaults() and reset() write back or forget
 * the snapshot.
 */
package com.lantaza.features;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;

/**
 * RenderOptimizer - Adjusts render settings based on the current FPS
 */
public class RenderOptimizer {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static boolean autoOptimizationEnabled = true;
    /**
     * Starts at 0, so the first tick() after load always passes the interval check and runs a pass
     * at once.
     */
    private static long lastOptimizationTime = 0;
    private static final long OPTIMIZATION_INTERVAL = 30000; // Check every 30 seconds
    private static int optimizationsApplied = 0;
    /**
     * Holds at most 50 entries, and the oldest is dropped first; see logOptimization().
     */
    private static final List<String> optimizationLog = new ArrayList<>();
    
    // Settings saved before the first optimization, and the FPS target
    private static int originalRenderDistance = -1;
    /**
     * A value of -1 here and in originalRenderDistance means no snapshot has been taken, but only
     * originalRenderDistance is tested as the flag.
     */
    private static double originalEntityDistance = -1;
    private static boolean originalVSync = false;
    /**
     * Clamped to 30..144 by setTargetFPS(). At the default of 60, FPS below 60 lowers settings,
     * above 90 raises them, and 60 to 90 changes nothing.
     */
    private static int targetFPS = 60;
    
    /**
     * Update render optimizations
     */
    public static void tick() {
        if (!autoOptimizationEnabled) {
            return;
        }
        
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastOptimizationTime < OPTIMIZATION_INTERVAL) {
            return;
        }
        
        // Stamped before the pass runs, so a pass that returns early (f_91073_ null) still uses up
        // the interval.
        lastOptimizationTime = currentTime;
        performOptimization();
    }
    
    /**
     * Perform render optimization based on current performance
     */
    private static void performOptimization() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return; // Not in-game
        }
        
        int currentFPS = getCurrentFPS();
        
        // Save original settings if not saved
        if (originalRenderDistance == -1) {
            // The snapshot is taken only on the first in-game pass, or the first after reset(), so
            // restores aim at the user's values and not at values this class lowered.
            originalRenderDistance = mc.f_91066_.m_231984_().m_231551_();
            originalEntityDistance = mc.f_91066_.m_232018_().m_231551_();
            originalVSync = mc.f_91066_.m_231817_().m_231551_();
        }
        
        // Apply optimizations based on FPS
        if (currentFPS < targetFPS) {
            // The else branch calls restoreSomeQuality() only when FPS is above targetFPS + 30,
            // for example above 90 for a target of 60.
            applyPerformanceOptimizations(currentFPS);
        } else if (currentFPS > targetFPS + 30) {
            // If FPS is very high, we can increase quality
            restoreSomeQuality();
        }
    }
    
    /**
     * Apply performance optimizations
     */
    private static void applyPerformanceOptimizations(int currentFPS) {
        Minecraft mc = Minecraft.m_91087_();
        
        // Tiers are fixed: below 30 is aggressive and 30 to 44 is moderate, while 45 up to the
        // target changes nothing even though this method was called.
        if (currentFPS < 30) {
            // Severe performance issues - aggressive optimization
            int currentRenderDistance = mc.f_91066_.m_231984_().m_231551_();
            if (currentRenderDistance > 4) {
                // Steps down by 2 but never below 4: 10 becomes 8, 5 becomes 4, and at 4 the check
                // above skips it.
                mc.f_91066_.m_231984_().m_231514_(Math.max(4, currentRenderDistance - 2));
                logOptimization("Reduced render distance to " + mc.f_91066_.m_231984_().m_231551_());
                optimizationsApplied++;
            }
            
            // Any value above 0.5 is cut to 0.5 in a single step.
            if (mc.f_91066_.m_232018_().m_231551_() > 0.5) {
                mc.f_91066_.m_232018_().m_231514_(0.5);
                logOptimization("Reduced entity render distance to 50%");
                optimizationsApplied++;
            }
        } else if (currentFPS < 45) {
            // Moderate performance issues - conservative optimization
            int currentRenderDistance = mc.f_91066_.m_231984_().m_231551_();
            if (currentRenderDistance > 6) {
                // Steps down by 1 and stops at 6: 8 becomes 7, then 6, then this tier changes
                // nothing more.
                mc.f_91066_.m_231984_().m_231514_(currentRenderDistance - 1);
                logOptimization("Reduced render distance to " + mc.f_91066_.m_231984_().m_231551_());
                optimizationsApplied++;
            }
        }
    }
    
    /**
     * Restore some quality when performance is good
     */
    private static void restoreSomeQuality() {
        if (originalRenderDistance == -1) {
            return;
        }
        
        Minecraft mc = Minecraft.m_91087_();
        
        // Gradually restore render distance
        int currentRenderDistance = mc.f_91066_.m_231984_().m_231551_();
        if (currentRenderDistance < originalRenderDistance) {
            // Raises the value by 1 per pass, capped at the snapshot; this path does not count
            // toward optimizationsApplied.
            mc.f_91066_.m_231984_().m_231514_(Math.min(originalRenderDistance, currentRenderDistance + 1));
            logOptimization("Increased render distance to " + mc.f_91066_.m_231984_().m_231551_());
        }
        
        // Restore entity distance
        double currentEntityDistance = mc.f_91066_.m_232018_().m_231551_();
        // Raises the value by 0.1 per pass toward the smaller of 1.0 and the snapshot, so 0.5 with
        // a snapshot of 1.0 becomes 0.6, then 0.7.
        if (currentEntityDistance < 1.0 && currentEntityDistance < originalEntityDistance) {
            mc.f_91066_.m_232018_().m_231514_(Math.min(Math.min(1.0, originalEntityDistance), currentEntityDistance + 0.1));
            logOptimization("Increased entity render distance");
        }
    }
    
    /**
     * Get current FPS
     */
    private static int getCurrentFPS() {
        Minecraft mc = Minecraft.m_91087_();
        // The first space-separated token of f_90977_ is parsed as the FPS, and a token that is
        // not an integer yields 60.
        String fpsString = mc.f_90977_;
        
        try {
            String[] parts = fpsString.split(" ");
            if (parts.length > 0) {
                return Integer.parseInt(parts[0]);
            }
        } catch (NumberFormatException e) {
            // Ignore
        }
        
        // 60 equals the default target, so with default settings an unreadable value triggers
        // neither branch.
        return 60; // Default assumption
    }
    
    /**
     * Log optimization
     */
    private static void logOptimization(String message) {
        optimizationLog.add(System.currentTimeMillis() + ": " + message);
        if (optimizationLog.size() > 50) {
            optimizationLog.remove(0);
        }
        
        LOGGER.info("RenderOptimizer: {}", message);
    }
    
    /**
     * Get optimization statistics
     */
    public static Map<String, Object> getStatistics() {
        Map<String, Object> stats = new HashMap<>();
        stats.put("optimizationsApplied", optimizationsApplied);
        stats.put("autoOptimizationEnabled", autoOptimizationEnabled);
        stats.put("currentFPS", getCurrentFPS());
        stats.put("targetFPS", targetFPS);
        // Stores the number of log entries (at most 50), not the entries themselves.
        stats.put("recentOptimizations", optimizationLog.size());
        return stats;
    }
    
    /**
     * Enable/disable auto-optimization
     */
    public static void setAutoOptimization(boolean enabled) {
        autoOptimizationEnabled = enabled;
        LOGGER.info("Auto-optimization {}", enabled ? "enabled" : "disabled");
    }
    
    /**
     * Set target FPS
     */
    public static void setTargetFPS(int fps) {
        // Clamps the value, so 200 becomes 144 and 10 becomes 30.
        targetFPS = Math.max(30, Math.min(144, fps));
        LOGGER.info("Target FPS set to {}", targetFPS);
    }
    
    /**
     * Get optimization log
     */
    public static List<String> getOptimizationLog() {
        return new ArrayList<>(optimizationLog);
    }
    
    /**
     * Restore original settings
     */
    public static void restoreDefaults() {
        if (originalRenderDistance == -1) {
            return;
        }
        
        Minecraft mc = Minecraft.m_91087_();
        // Writes back all three snapshot values but keeps the snapshot, so later passes still
        // restore toward it.
        mc.f_91066_.m_231984_().m_231514_(originalRenderDistance);
        mc.f_91066_.m_232018_().m_231514_(originalEntityDistance);
        mc.f_91066_.m_231817_().m_231514_(originalVSync);
        
        LOGGER.info("Restored original render settings");
        logOptimization("Restored original settings");
    }
    
    /**
     * Reset optimizer
     */
    public static void reset() {
        // Clears the snapshot so the next in-game pass captures the current values;
        // lastOptimizationTime and the live options stay as they are.
        originalRenderDistance = -1;
        originalEntityDistance = -1;
        optimizationsApplied = 0;
        optimizationLog.clear();
        LOGGER.info("Render optimizer reset");
    }
}
