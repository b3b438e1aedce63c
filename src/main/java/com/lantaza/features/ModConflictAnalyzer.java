/*
 * Builds a symmetric table of mod-ID pairs that should not be loaded together, each with a reason,
 * plus a set of mod IDs flagged as having issues. The tables and the list of found conflicts are
 * static and shared by all instances, but only the constructor fills the tables, so an instance
 * must exist before analyzeModList or hasKnownIssues can give a positive result. analyzeModList
 * checks every unordered pair of loaded mods and records a ConflictReport for each pair in the
 * table. getConflicts and getDetectedConflicts then read those reports.
 */
package com.lantaza.features;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;

import org.slf4j.Logger;

/**
 * Analyzes potential mod conflicts
 */
public class ModConflictAnalyzer {
    private static final Logger LOGGER = LogUtils.getLogger();

    // Known conflicts
    private static final Map<String, List<String>> knownConflicts = new HashMap<>();
    /**
     * Keyed by the two IDs joined with one space and stored in both orders, so a lookup works
     * whichever mod comes first.
     */
    private static final Map<String, String> conflictReasons = new HashMap<>();
    private static final List<ConflictReport> detectedConflicts = new ArrayList<>();
    private static final Set<String> problematicMods = new HashSet<>();

    public ModConflictAnalyzer() {
        initializeKnownConflicts();
    }

    private void initializeKnownConflicts() {
        // OptiFine + some mods
        addConflict("optifine", "rubidium", "Both are rendering optimizers - use only one");
        addConflict("optifine", "embeddium", "Both are rendering optimizers - use only one");
        
        // Sodium variants
        addConflict("rubidium", "embeddium", "Both are based on Sodium - use only one");
        
        // Shader conflicts
        addConflict("oculus", "optifine", "Shader incompatibility - use Oculus with Rubidium/Embeddium");

        // Problematic mods
        problematicMods.add("bettercrashes");
        problematicMods.add("crashutilities");
    }

    /**
     * Registers the pair in both directions: addConflict("a", "b", r) gives a→[b] and b→[a], with
     * r under both "a b" and "b a".
     */
    private static void addConflict(String mod1, String mod2, String reason) {
        knownConflicts.computeIfAbsent(mod1, k -> new ArrayList<>()).add(mod2);
        knownConflicts.computeIfAbsent(mod2, k -> new ArrayList<>()).add(mod1);
        conflictReasons.put(mod1 + " " + mod2, reason);
        conflictReasons.put(mod2 + " " + mod1, reason);
    }

    /**
     * Checks if a mod is known to have issues
     */
    public static boolean hasKnownIssues(String modId) {
        // Lower-cases the argument because every entry put in the set is lower case.
        return problematicMods.contains(modId.toLowerCase());
    }

    /**
     * Gets all detected conflicts as readable lines
     */
    public static List<String> getConflicts() {
        // Return all detected conflicts
        List<String> conflicts = new ArrayList<>();
        for (ConflictReport report : detectedConflicts) {
            conflicts.add(report.mod1 + " <-> " + report.mod2 + ": " + report.reason);
        }
        return conflicts;
    }

    /**
     * Analyzes the full mod list for conflicts
     */
    public void analyzeModList() {
        LOGGER.info("Analyzing mod list for potential conflicts...");

        List<IModInfo> mods = ModList.get().getMods();

        // Visits each unordered pair once; three mods give the pairs (0,1), (0,2) and (1,2). Order
        // within a pair doesn't matter because both directions are stored.
        for (int i = 0; i < mods.size(); i++) {
            for (int j = i + 1; j < mods.size(); j++) {
                checkConflict(mods.get(i), mods.get(j));
            }
        }

        if (!detectedConflicts.isEmpty()) {
            LOGGER.warn("Detected {} potential mod conflicts", detectedConflicts.size());
        }
    }

    private void checkConflict(IModInfo mod1, IModInfo mod2) {
        String modId1 = mod1.getModId();
        String modId2 = mod2.getModId();

        // Consulting only the first mod's entry is enough because the table is symmetric. The IDs
        // are compared exactly as getModId returns them, and the reason comes from the key in the
        // same order, e.g. "rubidium embeddium".
        if (knownConflicts.containsKey(modId1) && knownConflicts.get(modId1).contains(modId2)) {
            detectedConflicts.add(new ConflictReport(modId1, modId2, conflictReasons.get(modId1 + " " + modId2)));
        }
    }

    public List<ConflictReport> getDetectedConflicts() {
        return new ArrayList<>(detectedConflicts);
    }

    public static class ConflictReport {
        public final String mod1;
        public final String mod2;
        public final String reason;

        public ConflictReport(String mod1, String mod2, String reason) {
            this.mod1 = mod1;
            this.mod2 = mod2;
            this.reason = reason;
        }
    }
}
