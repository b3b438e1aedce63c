/*
 * Disables and re-enables mods by moving their jar files between the game's mods folder and a
 * mods-disabled folder in the game directory, with changes applied after a restart. initialize
 * sets both folder paths and must run before any other call, because scanning and moving resolve
 * against them. scanModFiles fills a shared static map from mod id to ModFileInfo: it guesses ids
 * from file names, then corrects them against the loaded mod list. disableMod and enableMod look
 * entries up in that map, move the file, update the entry in place, record the id in the pending
 * sets, and report the outcome through DisableResult.
 */
package com.lantaza.modmanager;

import com.lantaza.LantaZa;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.forgespi.language.IModInfo;

/**
 * Mod Manager - Handles disabling and enabling mods by moving files
 * Provides safe mod management without requiring manual file deletion
 */
public class ModManager {
    
    private static final String DISABLED_SUFFIX = ".disabled";
    private static final String DISABLED_FOLDER = "mods-disabled";
    
    /**
     * Set only by initialize and null until then.
     */
    private static Path modsFolder;
    private static Path disabledFolder;
    /**
     * Keyed by mod id. Disabled-folder entries are put after enabled ones, so on a shared guessed
     * id the disabled file replaces the enabled one; matchWithLoadedMods may move entries to new
     * keys.
     */
    private static Map<String, ModFileInfo> modFileMap = new HashMap<>();
    /**
     * Holds ids moved out this session. enableMod removes an id from it again after a successful
     * move.
     */
    private static Set<String> pendingDisable = new HashSet<>();
    /**
     * Holds ids moved back this session. disableMod never removes from this set, so enabling and
     * then disabling leaves an id in both sets.
     */
    private static Set<String> pendingEnable = new HashSet<>();
    
    /**
     * Initialize the mod manager
     */
    public static void initialize() {
        // The disabled folder lies outside the mods folder, beside it in the game directory.
        modsFolder = FMLPaths.MODSDIR.get();
        disabledFolder = FMLPaths.GAMEDIR.get().resolve(DISABLED_FOLDER);
        
        // Create disabled folder if it doesn't exist
        try {
            // createDirectories also creates missing parents. A failure here is only logged, and
            // later moves into the folder then fail with an IOException that disableMod reports.
            if (!Files.exists(disabledFolder)) {
                Files.createDirectories(disabledFolder);
            }
        } catch (IOException e) {
            LantaZa.LOGGER.error("Failed to create disabled mods folder", e);
        }
        
        // Scan all mod files
        scanModFiles();
        
        LantaZa.LOGGER.info("ModManager initialized. Found {} mod files.", modFileMap.size());
    }
    
    /**
     * Scan the mods folder and build file map
     */
    public static void scanModFiles() {
        // Clearing first makes a rescan rebuild the map from disk, so entries for files that no
        // longer exist are dropped.
        modFileMap.clear();
        
        try {
            // Scan enabled mods
            if (Files.exists(modsFolder)) {
                try (Stream<Path> files = Files.list(modsFolder)) {
                    // In the mods folder only names ending in .jar count; a .jar.disabled file
                    // left here is ignored.
                    files.filter(p -> p.toString().endsWith(".jar"))
                        .forEach(ModManager::analyzeModFile);
                }
            }
            
            // Also scan disabled folder to know what's disabled
            if (Files.exists(disabledFolder)) {
                try (Stream<Path> files = Files.list(disabledFolder)) {
                    // Here both plain jars and .jar.disabled files are accepted, and each entry is
                    // flagged disabled before it is put.
                    files.filter(p -> p.toString().endsWith(".jar") || p.toString().endsWith(".jar.disabled"))
                        .forEach(path -> {
                            ModFileInfo info = analyzeModFileInfo(path);
                            if (info != null) {
                                info.setDisabled(true);
                                modFileMap.put(info.getModId(), info);
                            }
                        });
                }
            }
        } catch (IOException e) {
            LantaZa.LOGGER.error("Failed to scan mod files", e);
        }
        
        // Match with loaded mods
        matchWithLoadedMods();
    }
    
    /**
     * Analyze a mod file and extract info
     */
    private static void analyzeModFile(Path path) {
        ModFileInfo info = analyzeModFileInfo(path);
        if (info != null) {
            modFileMap.put(info.getModId(), info);
        }
    }
    
    /**
     * Create ModFileInfo from a path
     */
    private static ModFileInfo analyzeModFileInfo(Path path) {
        // Example: jei-1.20.1-forge-15.2.0.jar.disabled loses .disabled, then .jar, leaving
        // jei-1.20.1-forge-15.2.0, which extractModId turns into jei. fileName keeps the full
        // original name so moves can reuse it.
        String fileName = path.getFileName().toString();
        String baseName = fileName;
        
        // Remove .disabled suffix if present
        if (baseName.endsWith(DISABLED_SUFFIX)) {
            baseName = baseName.substring(0, baseName.length() - DISABLED_SUFFIX.length());
        }
        
        // The .disabled suffix must be stripped first because it follows .jar in the name.
        if (baseName.endsWith(".jar")) {
            baseName = baseName.substring(0, baseName.length() - 4);
        }
        
        // Try to extract mod ID from filename
        String modId = extractModId(baseName);
        
        return new ModFileInfo(modId, fileName, path);
    }
    
    /**
     * Extract mod ID from filename
     */
    private static String extractModId(String fileName) {
        // Common patterns: modname-version, modname_version, modname+version
        String cleaned = fileName.toLowerCase()
            .replaceAll("-\\d+.*$", "")
            .replaceAll("_\\d+.*$", "")
            .replaceAll("\\+.*$", "")
            .replaceAll("-forge.*$", "")
            .replaceAll("-fabric.*$", "")
            .replaceAll("-mc\\d+.*$", "")
            .replaceAll("[^a-z0-9_]", "_");
        
        // The patterns apply in order. Create_0.5.1 gives create, and my-mod+extra gives my-mod
        // and then my_mod. If every character is stripped, as with a name starting with +, the
        // lowercased raw base name is used instead.
        return cleaned.isEmpty() ? fileName.toLowerCase() : cleaned;
    }
    
    /**
     * Match scanned files with loaded mods
     */
    private static void matchWithLoadedMods() {
        try {
            ModList modList = ModList.get();
            // Without a mod list the guessed ids are kept unchanged.
            if (modList == null) return;
            
            for (IModInfo modInfo : modList.getMods()) {
                String modId = modInfo.getModId();
                ModFileInfo fileInfo = modFileMap.get(modId);
                
                if (fileInfo == null) {
                    // Try fuzzy matching; the file moves from its old key to the mod's id
                    for (Map.Entry<String, ModFileInfo> entry : modFileMap.entrySet()) {
                        // This is a substring match in either direction, so a loaded id my_mod
                        // matches the key my_mod_addon. The first hit in HashMap order wins, and
                        // with several candidates the choice is not fixed. The loop breaks right
                        // after the remove, so iteration never continues over the modified map.
                        if (entry.getKey().contains(modId) || modId.contains(entry.getKey())) {
                            fileInfo = entry.getValue();
                            modFileMap.remove(entry.getKey());
                            break;
                        }
                    }
                }
                
                if (fileInfo != null) {
                    fileInfo.setDisplayName(modInfo.getDisplayName());
                    fileInfo.setVersion(modInfo.getVersion().toString());
                    fileInfo.setModId(modId);
                    // Re-putting under the loaded id, with the display name and version from the
                    // mod metadata, lets later lookups by the real id hit directly.
                    modFileMap.put(modId, fileInfo);
                }
            }
        } catch (Exception e) {
            // A failure part way through leaves the map partly rekeyed and is only logged.
            LantaZa.LOGGER.error("Failed to match mods with files", e);
        }
    }
    
    /**
     * Disable a mod by moving its file
     * @return the result of the operation
     */
    public static DisableResult disableMod(String modId) {
        LantaZa.LOGGER.info("Attempting to disable mod: {}", modId);
        
        // Check if it's a core/essential mod
        if (isEssentialMod(modId)) {
            // This check comes before the lookup, so essential ids are refused even when no file
            // exists for them.
            return new DisableResult(false, "Cannot disable essential mod: " + modId);
        }
        
        ModFileInfo modFile = findModFile(modId);
        if (modFile == null) {
            return new DisableResult(false, "Could not find mod file for: " + modId);
        }
        
        // Entries from the disabled folder carry the flag set during scanning and are rejected
        // here before any move.
        if (modFile.isDisabled()) {
            return new DisableResult(false, "Mod is already disabled: " + modId);
        }
        
        try {
            // Move file to disabled folder
            Path source = modFile.getFilePath();
            // The target keeps the original name, so a disabled file stays a plain .jar in the
            // disabled folder.
            Path target = disabledFolder.resolve(modFile.getFileName());
            
            // If file already exists in disabled folder, add timestamp
            if (Files.exists(target)) {
                // Example: foo-1.0.jar becomes foo-1.0.backup_<millis>.jar, which keeps the
                // existing copy. replaceFirst matches only a trailing .jar.
                String backupName = modFile.getFileName().replaceFirst("\\.jar$", ".backup_" + System.currentTimeMillis() + ".jar");
                target = disabledFolder.resolve(backupName);
            }
            
            // The entry is updated only after the move succeeds, so a failed move leaves it
            // unchanged.
            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
            
            // Updating the entry in place makes the map reflect the new location without a rescan.
            modFile.setFilePath(target);
            modFile.setDisabled(true);
            pendingDisable.add(modId);
            
            LantaZa.LOGGER.info("Mod {} disabled. Moved to: {}", modId, target);
            
            return new DisableResult(true, "Mod disabled successfully. Restart required for changes to take effect.");
            
        } catch (IOException e) {
            LantaZa.LOGGER.error("Failed to disable mod: " + modId, e);
            return new DisableResult(false, "Failed to move mod file: " + e.getMessage());
        }
    }
    
    /**
     * Enable a mod by moving its file back
     */
    public static DisableResult enableMod(String modId) {
        LantaZa.LOGGER.info("Attempting to enable mod: {}", modId);
        
        ModFileInfo modFile = findModFile(modId);
        if (modFile == null) {
            // Try finding in disabled folder directly
            modFile = findDisabledMod(modId);
            if (modFile == null) {
                return new DisableResult(false, "Could not find disabled mod: " + modId);
            }
        }
        
        if (!modFile.isDisabled()) {
            return new DisableResult(false, "Mod is not disabled: " + modId);
        }
        
        try {
            Path source = modFile.getFilePath();
            String fileName = modFile.getFileName();
            
            // Remove .disabled suffix if present
            if (fileName.endsWith(DISABLED_SUFFIX)) {
                fileName = fileName.substring(0, fileName.length() - DISABLED_SUFFIX.length());
            }
            
            Path target = modsFolder.resolve(fileName);
            
            // REPLACE_EXISTING overwrites a same-named jar already in the mods folder.
            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
            
            modFile.setFilePath(target);
            // The name is stored without the suffix so a later disable moves foo.jar and not
            // foo.jar.disabled.
            modFile.setFileName(fileName);
            modFile.setDisabled(false);
            pendingDisable.remove(modId);
            pendingEnable.add(modId);
            
            LantaZa.LOGGER.info("Mod {} enabled. Moved to: {}", modId, target);
            
            return new DisableResult(true, "Mod enabled successfully. Restart required for changes to take effect.");
            
        } catch (IOException e) {
            LantaZa.LOGGER.error("Failed to enable mod: " + modId, e);
            return new DisableResult(false, "Failed to move mod file: " + e.getMessage());
        }
    }
    
    /**
     * Find a mod file by ID
     */
    private static ModFileInfo findModFile(String modId) {
        // Direct lookup
        if (modFileMap.containsKey(modId)) {
            return modFileMap.get(modId);
        }
        
        // Lookup ignoring case, by the whole id or the whole file name
        String lowerModId = modId.toLowerCase();
        for (Map.Entry<String, ModFileInfo> entry : modFileMap.entrySet()) {
            String key = entry.getKey().toLowerCase();
            if (key.equals(lowerModId)) {
                return entry.getValue();
            }
            
            // Check file name
            String fileName = entry.getValue().getFileName().toLowerCase();
            // Example: the input JEI-1.20.1.jar matches the file jei-1.20.1.jar by full name,
            // extension included. Unlike matchWithLoadedMods there is no partial matching, and
            // null is returned when nothing matches.
            if (fileName.equals(lowerModId)) {
                return entry.getValue();
            }
        }
        
        return null;
    }
    
    /**
     * Find a disabled mod by ID
     */
    private static ModFileInfo findDisabledMod(String modId) {
        try {
            if (!Files.exists(disabledFolder)) {
                return null;
            }
            
            String lowerModId = modId.toLowerCase();
            Optional<Path> found;
            // Every file in the folder, whatever its extension, is parsed with the same name
            // rules, and its guessed id is compared exactly with the lowercased input. The first
            // match in listing order is used.
            try (Stream<Path> files = Files.list(disabledFolder)) {
                found = files
                    .filter(p -> analyzeModFileInfo(p).getModId().equals(lowerModId))
                    .findFirst();
            }
            if (!found.isPresent()) {
                return null;
            }
            // The match is parsed again to build the returned entry. That entry is not added to
            // modFileMap, so isModDisabled still reports false for it.
            ModFileInfo info = analyzeModFileInfo(found.get());
            if (info == null) {
                return null;
            }
            info.setDisabled(true);
            return info;
                
        } catch (IOException e) {
            LantaZa.LOGGER.error("Error searching disabled mods", e);
            return null;
        }
    }
    
    /**
     * Check if a mod is essential and should not be disabled
     */
    private static boolean isEssentialMod(String modId) {
        Set<String> essential = Set.of(
            "minecraft", "forge", "lantaza", "fml", "mcp", "FML"
        );
        // The input is lowercased before lookup, so Forge and FORGE are both refused.
        return essential.contains(modId.toLowerCase());
    }
    
    /**
     * Get list of disabled mods
     */
    public static List<ModFileInfo> getDisabledMods() {
        // This reads the disk rather than modFileMap, so it reflects files moved by other means.
        // The ids here are only guesses from file names and are not matched to loaded mods.
        List<ModFileInfo> disabled = new ArrayList<>();
        
        try {
            if (Files.exists(disabledFolder)) {
                try (Stream<Path> files = Files.list(disabledFolder)) {
                    files.filter(p -> p.toString().endsWith(".jar") || p.toString().endsWith(".jar.disabled"))
                        .forEach(path -> {
                            ModFileInfo info = analyzeModFileInfo(path);
                            if (info != null) {
                                info.setDisabled(true);
                                disabled.add(info);
                            }
                        });
                }
            }
        } catch (IOException e) {
            LantaZa.LOGGER.error("Failed to list disabled mods", e);
        }
        
        // After an I/O error, the entries gathered so far are returned.
        return disabled;
    }
    
    /**
     * Get pending disable list
     */
    public static Set<String> getPendingDisable() {
        // A copy is returned so callers cannot change the internal set.
        return new HashSet<>(pendingDisable);
    }
    
    /**
     * Get pending enable list
     */
    public static Set<String> getPendingEnable() {
        return new HashSet<>(pendingEnable);
    }
    
    /**
     * Check if a mod is disabled
     */
    public static boolean isModDisabled(String modId) {
        // Only an exact key matches; unknown ids report false.
        ModFileInfo info = modFileMap.get(modId);
        return info != null && info.isDisabled();
    }
    
    /**
     * Get all mod files info
     */
    public static Collection<ModFileInfo> getAllModFiles() {
        // This returns the map's live values view, so it changes with later scans, moves and
        // rekeying.
        return modFileMap.values();
    }
    
    /**
     * Result class for disable/enable operations
     */
    public static class DisableResult {
        /**
         * This is shared by disableMod and enableMod; message is a user-facing text for either
         * outcome.
         */
        private final boolean success;
        private final String message;
        
        public DisableResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }
        
        public boolean isSuccess() { return success; }
        public String getMessage() { return message; }
    }
}
