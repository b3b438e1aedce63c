package com.lantaza.util;

import com.lantaza.LantaZa;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;

/**
 * Version Helper - Handles Minecraft version compatibility
 * Provides methods to detect MC version and handle differences
 */
public class VersionHelper {
    
    private static String mcVersion = null;
    private static int majorVersion = 0;
    private static int minorVersion = 0;
    private static int patchVersion = 0;
    
    static {
        // Runs once when the class loads, so every getter sees the result of this single
        // detection.
        detectVersion();
    }
    
    /**
     * Detect the current Minecraft version
     */
    private static void detectVersion() {
        try {
            // Get version from SharedConstants
            mcVersion = SharedConstants.m_183709_().m_132493_();
            
            // Parse version
            parseVersion(mcVersion);
            
            LantaZa.LOGGER.info("Detected Minecraft version: {}", mcVersion);
        } catch (Exception e) {
            // The fallback values are assigned directly rather than parsed.
            LantaZa.LOGGER.warn("Could not detect MC version, assuming 1.20.1");
            mcVersion = "1.20.1";
            majorVersion = 1;
            minorVersion = 20;
            patchVersion = 1;
        }
    }
    
    /**
     * Parse version string to numbers
     */
    private static void parseVersion(String version) {
        try {
            // Example: "1.20.1" gives 1, 20, 1; "1.21" leaves the patch at 0; "1.20.1-pre1" drops
            // "-pre1". A string without a dot sets nothing, leaving all parts at 0.
            String[] parts = version.split("\\.");
            if (parts.length >= 2) {
                majorVersion = Integer.parseInt(parts[0]);
                minorVersion = Integer.parseInt(parts[1].split("-")[0]);
                if (parts.length >= 3) {
                    // Drop any "-suffix" from the patch part, e.g. 1.20.1-pre1
                    String patch = parts[2].split("-")[0];
                    patchVersion = Integer.parseInt(patch);
                }
            }
        } catch (NumberFormatException e) {
            // Fields parsed before the failure keep their new values; e.g. "1.x" sets major to 1
            // and leaves minor unchanged.
            LantaZa.LOGGER.warn("Could not parse version: {}", version);
        }
    }
    
    /**
     * Get the full version string
     */
    public static String getMinecraftVersion() {
        return mcVersion;
    }
    
    /**
     * Check if running on a specific version
     */
    public static boolean isVersion(int major, int minor) {
        return majorVersion == major && minorVersion == minor;
    }
    
    /**
     * Check if running on or newer than a version
     */
    public static boolean isVersionOrNewer(int major, int minor) {
        // Patch is ignored: on 1.20.1, isVersionOrNewer(1, 20) is true and isVersionOrNewer(1, 21)
        // is false.
        if (majorVersion > major) return true;
        if (majorVersion == major && minorVersion >= minor) return true;
        return false;
    }
    
    /**
     * Check if running on or older than a version
     */
    public static boolean isVersionOrOlder(int major, int minor) {
        if (majorVersion < major) return true;
        if (majorVersion == major && minorVersion <= minor) return true;
        return false;
    }
    
    /**
     * Check if this is 1.20 or 1.20.x
     */
    public static boolean is1_20() {
        return majorVersion == 1 && minorVersion == 20;
    }
    
    /**
     * Check if this is 1.21 or 1.21.x
     */
    public static boolean is1_21() {
        return majorVersion == 1 && minorVersion == 21;
    }
    
    /**
     * Clears the client level via reflection, falling back to disconnecting
     * Uses reflection to handle different method names
     */
    public static void clearLevel(Minecraft minecraft) {
        try {
            // Try different method names for level clearing
            Method clearLevel = findMethod(minecraft.getClass(), 
                "clearLevel", "m_91321_", "clearClientLevel");
            
            // Disconnecting is tried only when none of the clear names exist; a failed invoke does
            // not fall through to it.
            if (clearLevel != null) {
                // Needed because getDeclaredMethod can return a non-public method.
                clearLevel.setAccessible(true);
                clearLevel.invoke(minecraft);
            } else {
                // Fallback: try to disconnect from server
                Method disconnect = findMethod(minecraft.getClass(),
                    "disconnect", "m_91320_", "disconnectFromServer");
                
                if (disconnect != null) {
                    disconnect.setAccessible(true);
                    disconnect.invoke(minecraft);
                } else {
                    // Last resort: log warning
                    LantaZa.LOGGER.warn("Could not find clearLevel method, skipping level clear");
                }
            }
        } catch (Exception e) {
            LantaZa.LOGGER.error("Error clearing level", e);
        }
    }
    
    /**
     * Version-specific method finder
     */
    private static Method findMethod(Class<?> clazz, String... names) {
        for (String name : names) {
            try {
                // getDeclaredMethod sees non-public methods of this exact class; getMethod also
                // finds inherited public ones. Only no-argument methods are looked up, and the
                // first name found wins.
                return clazz.getDeclaredMethod(name);
            } catch (NoSuchMethodException ignored) {
                try {
                    return clazz.getMethod(name);
                } catch (NoSuchMethodException ignored2) {
                    // Continue to next name
                }
            }
        }
        return null;
    }
    
    /**
     * Safe field access across versions
     */
    public static Object getFieldValue(Object obj, String... fieldNames) {
        Class<?> clazz = obj.getClass();
        for (String name : fieldNames) {
            try {
                // Only the object's own class is searched here; inherited fields are reached only
                // through getField, which needs them public.
                Field field = clazz.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(obj);
            } catch (Exception ignored) {
                try {
                    Field field = clazz.getField(name);
                    return field.get(obj);
                } catch (Exception ignored2) {
                    // Continue to next name
                }
            }
        }
        // Null means no name matched, but a matching field that holds null also returns null.
        return null;
    }
    
    /**
     * Check if NeoForge is being used
     */
    public static boolean isNeoForge() {
        try {
            // Class.forName also initializes the class when it is found.
            Class.forName("net.neoforged.neoforge.common.NeoForge");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
    
    /**
     * Check if Forge is being used
     */
    public static boolean isForge() {
        try {
            Class.forName("net.minecraftforge.common.MinecraftForge");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
    
    /**
     * Get the loader name
     */
    public static String getLoaderName() {
        // NeoForge is checked first, so it is reported even if the Forge class also resolves.
        if (isNeoForge()) return "NeoForge";
        if (isForge()) return "Forge";
        return "Unknown";
    }
}
