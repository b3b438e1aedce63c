package com.lantaza.analysis;

import com.lantaza.LantaZa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Analyzes exception stack traces and loaded mods to identify potential causes.
 */
public class CrashAnalyzer {
    
    // Packages to ignore when analyzing stack traces (vanilla/library packages)
    private static final Set<String> VANILLA_PACKAGES = Set.of(
        "net.minecraft",
        "com.mojang",
        "net.minecraftforge",
        "cpw.mods",
        "org.spongepowered.asm",
        "java.",
        "javax.",
        "sun.",
        "com.sun.",
        "jdk.",
        "org.lwjgl",
        "com.google",
        "org.apache",
        "io.netty",
        "it.unimi.dsi.fastutil",
        "org.slf4j",
        "org.objectweb.asm"
    );
    
    // Captures the package part of a fully qualified class name
    private static final Pattern PACKAGE_PATTERN = Pattern.compile("^([a-z][a-z0-9_]*(\\.[a-z][a-z0-9_]*)*)\\.[A-Z]");
    
    /**
     * Analyzes a throwable and returns a list of suspected mods that caused the crash.
     */
    public static List<ModSuspect> analyzeCrash(Throwable throwable) {
        // A null throwable yields an empty list.
        List<ModSuspect> suspects = new ArrayList<>();
        if (throwable == null) {
            return suspects;
        }
        
        // Collect all stack traces (including causes)
        Map<String, Integer> modMentions = new HashMap<>();
        Map<String, String> modReasons = new HashMap<>();
        Map<String, String> modClasses = new HashMap<>();
        Map<String, String> modMethods = new HashMap<>();
        
        // The map is built once and cached in a static field. If ModList was unavailable on the
        // first call, the map stays empty for every later analysis. identifyMod iterates it, so it
        // must be built before any stack trace is scanned.
        buildPackageToModMap();
        
        Throwable current = throwable;
        int depth = 0;
        
        // The cap of 10 bounds the work on long chains and on causes that refer back to each
        // other.
        while (current != null && depth < 10) { // Limit cause chain depth
            analyzeStackTrace(current, modMentions, modReasons, modClasses, modMethods, depth);
            current = current.getCause();
            depth++;
        }
        
        // Convert to suspect list
        for (Map.Entry<String, Integer> entry : modMentions.entrySet()) {
            String modId = entry.getKey();
            int mentions = entry.getValue();
            
            int confidence = calculateConfidence(mentions, modReasons.get(modId));
            String modName = getModName(modId);
            
            suspects.add(new ModSuspect(
                modId,
                modName,
                confidence,
                modReasons.getOrDefault(modId, "Found in stack trace"),
                modClasses.get(modId),
                modMethods.get(modId)
            ));
        }
        
        // Sort by confidence (highest first)
        suspects.sort((a, b) -> Integer.compare(b.getConfidence(), a.getConfidence()));
        
        return suspects;
    }
    
    /**
     * Lazily built map from package prefixes to mod IDs
     */
    private static Map<String, String> packageToModMap = null;
    
    private static void buildPackageToModMap() {
        if (packageToModMap != null) {
            return; // Already built
        }
        
        // The map is assigned before the lookup, so a null ModList or an exception still leaves a
        // non-null, possibly empty, map. The check at the top then stops any retry.
        packageToModMap = new HashMap<>();
        
        try {
            net.minecraftforge.fml.ModList modList = net.minecraftforge.fml.ModList.get();
            if (modList == null) {
                return;
            }
            
            for (net.minecraftforge.forgespi.language.IModInfo modInfo : modList.getMods()) {
                String modId = modInfo.getModId();
                
                // Add mod namespace as package prefix
                packageToModMap.put(modInfo.getNamespace(), modId);
                
                // Add common package patterns
                packageToModMap.put("com." + modId, modId);
                packageToModMap.put("net." + modId, modId);
                packageToModMap.put("org." + modId, modId);
                packageToModMap.put("me." + modId, modId);
                
                // Try to get package from display name
                String displayNameLower = modInfo.getDisplayName().toLowerCase().replaceAll("[^a-z0-9]", "");
                if (!displayNameLower.isEmpty()) {
                    packageToModMap.put("com." + displayNameLower, modId);
                    packageToModMap.put(displayNameLower, modId);
                }
            }
        } catch (Exception e) {
            LantaZa.LOGGER.error("Failed to build package-to-mod map", e);
        }
    }
    
    private static void analyzeStackTrace(
        Throwable throwable,
        Map<String, Integer> modMentions,
        Map<String, String> modReasons,
        Map<String, String> modClasses,
        Map<String, String> modMethods,
        int exceptionDepth
    ) {
        StackTraceElement[] elements = throwable.getStackTrace();
        int priority = elements.length; // Higher priority for earlier frames
        
        for (int i = 0; i < elements.length; i++) {
            StackTraceElement element = elements[i];
            String className = element.getClassName();
            String methodName = element.getMethodName();
            
            // Skip vanilla packages
            if (isVanillaPackage(className)) {
                priority--;
                continue;
            }
            
            // Try to identify the mod
            String modId = identifyMod(className);
            if (modId != null) {
                // Weight: earlier frames get higher priority
                int weight = Math.max(1, priority - i);
                
                // Boost weight for first frames (closer to crash point)
                if (i < 3) {
                    weight += 5;
                }
                
                // Boost if this is the original exception
                if (exceptionDepth == 0 && i == 0) {
                    weight += 10;
                }
                
                // Weights add up across every frame and every throwable in the cause chain.
                modMentions.merge(modId, weight, Integer::sum);
                
                // Store details for the most confident match
                if (!modClasses.containsKey(modId)) {
                    modClasses.put(modId, className);
                    modMethods.put(modId, methodName);
                    
                    // Build reason string
                    String reason = buildReason(className, methodName, i, throwable);
                    if (!modReasons.containsKey(modId) || i < 3) {
                        modReasons.put(modId, reason);
                    }
                }
            }
        }
    }
    
    /**
     * Checks if a class is from vanilla/library packages
     */
    private static boolean isVanillaPackage(String className) {
        for (String vanillaPackage : VANILLA_PACKAGES) {
            // Entries are matched as raw text. Those without a trailing dot, such as com.google,
            // also cover longer names like com.googlex.
            if (className.startsWith(vanillaPackage)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Identifies which mod a class belongs to based on package name
     */
    private static String identifyMod(String className) {
        // First, try exact package match with built map
        for (Map.Entry<String, String> entry : packageToModMap.entrySet()) {
            String packagePrefix = entry.getKey();
            // The appended dot stops "com.foo" from matching "com.foobar.X". When several prefixes
            // match, HashMap iteration order decides which one wins.
            if (className.startsWith(packagePrefix + ".")) {
                return entry.getValue();
            }
        }
        
        // Try to extract mod ID from package structure
        Matcher matcher = PACKAGE_PATTERN.matcher(className);
        if (matcher.find()) {
            String packageName = matcher.group(1);
            String[] parts = packageName.split("\\.");
            
            // Try progressively longer package paths
            StringBuilder sb = new StringBuilder();
            // Only the first four segments are tried as exact keys. Example: "com", "com.example",
            // "com.example.mymod".
            for (int i = 0; i < Math.min(parts.length, 4); i++) {
                if (i > 0) sb.append(".");
                sb.append(parts[i]);
                String partialPath = sb.toString();
                
                // Check if this matches any mod ID or known package
                String modId = packageToModMap.get(partialPath);
                if (modId != null) {
                    return modId;
                }
            }
            
            // Try each part of the package as potential mod ID
            for (String part : parts) {
                // Skip very short parts or common package prefixes
                if (part.length() <= 2 || isCommonPackagePart(part)) {
                    continue;
                }
                
                // Check if this part matches any mod
                for (Map.Entry<String, String> entry : packageToModMap.entrySet()) {
                    if (entry.getKey().equals(part) || entry.getValue().equalsIgnoreCase(part)) {
                        return entry.getValue();
                    }
                }
            }
        }
        
        // Last resort: try to extract from class name itself
        return tryExtractFromClassName(className);
    }
    
    /**
     * Try to extract mod ID from class name as a last resort
     */
    private static String tryExtractFromClassName(String className) {
        try {
            net.minecraftforge.fml.ModList modList = net.minecraftforge.fml.ModList.get();
            if (modList == null) {
                return null;
            }
            
            // Extract potential mod identifiers from class name
            String classNameLower = className.toLowerCase();
            
            for (net.minecraftforge.forgespi.language.IModInfo modInfo : modList.getMods()) {
                String modId = modInfo.getModId();
                
                // Check if class name contains mod ID (useful for mods with unique identifiers)
                // Only match if mod ID is unique enough (more than 3 characters)
                if (modId.length() > 3 && classNameLower.contains(modId.toLowerCase())) {
                    return modId;
                }
            }
        } catch (Exception e) {
            // Silently fail
        }
        
        return null;
    }
    
    /**
     * Checks if a package part is too common to be useful
     */
    private static boolean isCommonPackagePart(String part) {
        // The set is rebuilt on each call. Parts are lowercased before lookup.
        Set<String> common = Set.of(
            "com", "net", "org", "io", "me", "de", "uk", "ru", "fr",
            "common", "client", "server", "core", "api", "util", "utils",
            "mixin", "mixins", "compat", "integration", "init", "event",
            "events", "block", "blocks", "item", "items", "entity", "entities",
            "gui", "screen", "render", "model", "models", "data", "config",
            "network", "packet", "packets", "registry", "handler", "handlers"
        );
        return common.contains(part.toLowerCase());
    }
    
    /**
     * Builds a human-readable reason string
     */
    private static String buildReason(String className, String methodName, int position, Throwable throwable) {
        StringBuilder reason = new StringBuilder();
        
        if (position == 0) {
            reason.append("Directly caused the crash in ");
        } else if (position < 3) {
            reason.append("Near top of stack trace in ");
        } else {
            reason.append("Present in stack trace in ");
        }
        
        // Extract simple class name
        String simpleClassName = className;
        int lastDot = className.lastIndexOf('.');
        // A name without a dot is used whole. Nested classes keep their "$" suffix.
        if (lastDot >= 0) {
            simpleClassName = className.substring(lastDot + 1);
        }
        
        reason.append(simpleClassName).append(".").append(methodName).append("()");
        
        if (position == 0) {
            // The exception type shown is the one whose trace is being scanned, which may be a
            // cause rather than the top-level throwable.
            reason.append(" [").append(throwable.getClass().getSimpleName()).append("]");
        }
        
        return reason.toString();
    }
    
    /**
     * Calculates confidence score based on mentions and reasons
     */
    private static int calculateConfidence(int mentions, String reason) {
        // Base confidence from mentions
        int baseConfidence = Math.min(40, mentions * 5);
        
        // Bonus for direct causes
        if (reason != null) {
            // This matches the prefixes written by buildReason, so rewording those prefixes
            // changes the scores. Example: a summed weight of 35 gives min(40,175)=40, and
            // "Directly caused" adds 50 for 90. A weight of 6 gives 30, and "Present" adds 10 for
            // 40.
            if (reason.contains("Directly caused")) {
                baseConfidence += 50;
            } else if (reason.contains("Near top")) {
                baseConfidence += 30;
            } else {
                baseConfidence += 10;
            }
        }
        
        // Cap at 100
        return Math.min(100, baseConfidence);
    }
    
    /**
     * Gets the display name of a mod
     */
    private static String getModName(String modId) {
        try {
            net.minecraftforge.fml.ModList modList = net.minecraftforge.fml.ModList.get();
            if (modList == null) {
                return modId;
            }
            
            Optional<? extends net.minecraftforge.forgespi.language.IModInfo> modInfo = modList.getMods().stream()
                .filter(m -> m.getModId().equals(modId))
                .findFirst();
            
            // Falls back to the mod ID when ModList is null, no mod matches, or the lookup throws.
            if (modInfo.isPresent()) {
                return modInfo.get().getDisplayName();
            }
        } catch (Exception e) {
            // Ignore
        }
        return modId;
    }
    
    /**
     * Gets a list of all loaded mods (for context)
     */
    public static List<String> getLoadedMods() {
        // Each entry reads "modid (Display Name)". Any failure is logged, and the mods gathered so
        // far are returned.
        List<String> mods = new ArrayList<>();
        try {
            net.minecraftforge.fml.ModList modList = net.minecraftforge.fml.ModList.get();
            if (modList != null) {
                for (net.minecraftforge.forgespi.language.IModInfo modInfo : modList.getMods()) {
                    mods.add(modInfo.getModId() + " (" + modInfo.getDisplayName() + ")");
                }
            }
        } catch (Exception e) {
            LantaZa.LOGGER.error("Failed to get loaded mods", e);
        }
        return mods;
    }
}
