/*
 * Turns uncaught throwables into crash records while letting the game run on. init installs
 * CrashInterceptor when crash recovery is on; handleCrash then gives API handlers the first
 * chance, and otherwise logs, notifies FeatureManager, builds a CrashInfo through analyzeCrash,
 * keeps it as lastCrash and feeds error statistics and the pattern analyzer. Separately, addError
 * keeps a bounded list of recent error messages, and both pieces of static state are shared by all
 * callers.
 */
package com.lantaza.crash;

import com.mojang.logging.LogUtils;
import com.lantaza.api.NoMoreCTDAPI;
import com.lantaza.config.ModConfig;
import com.lantaza.features.CrashPatternAnalyzer;
import com.lantaza.features.FeatureManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;

@SuppressWarnings("null")
public class CrashHandler {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Null until a crash passes analysis and again after clearLastCrash; each new crash replaces
     * it.
     */
    private static CrashInfo lastCrash = null;
    private static final List<String> errorHistory = new ArrayList<>();

    public static void init() {
        if (!ModConfig.ENABLE_CRASH_RECOVERY.get()) {
            return;
        }

        CrashInterceptor.install();

        LOGGER.info("Crash handler initialized");
    }

    public static void handleCrash(Throwable throwable, Thread thread) {
        // Checked again here, so turning recovery off at runtime reduces handling to a printed
        // trace with nothing recorded.
        if (!ModConfig.ENABLE_CRASH_RECOVERY.get()) {
            throwable.printStackTrace();
            return;
        }

        // Crash handlers registered through the API or IMC come first
        if (NoMoreCTDAPI.getInstance().processCrash(throwable, thread.getName())) {
            // A true result means an API handler took the crash, so no logging, feature notice or
            // lastCrash update follows.
            return;
        }

        LOGGER.error("Caught critical error in thread {}: {}", thread.getName(), throwable.getMessage());
        throwable.printStackTrace();

        // Notify the features that a crash occurred
        FeatureManager.onCrashDetected();

        // Analyze crash and identify suspected mods
        CrashInfo crashInfo = analyzeCrash(throwable);
        lastCrash = crashInfo;

        if (ModConfig.ENABLE_ERROR_STATISTICS.get()) {
            for (String mod : crashInfo.getSuspectedMods()) {
                FeatureManager.getErrorStatistics().recordError(mod, throwable.getClass().getSimpleName());
            }
        }
        if (ModConfig.ENABLE_CRASH_PATTERN_ANALYZER.get()) {
            // get(0) always has an element, because analyzeCrash falls back to a placeholder when
            // it finds no suspect.
            CrashPatternAnalyzer.recordCrash(throwable.getClass().getName(), crashInfo.getFormattedStackTrace(),
                crashInfo.getSuspectedMods().get(0));
        }

        // Try to keep the game running
        // Don't call System.exit() - let game continue

        LOGGER.info("Suspected mod(s): {}", String.join(", ", crashInfo.getSuspectedMods()));
    }

    public static CrashInfo analyzeCrash(Throwable throwable) {
        CrashInfo info = new CrashInfo();
        info.setThrowable(throwable);
        info.setMessage(throwable.getMessage() != null ? throwable.getMessage() : "Unknown error");

        // Try to identify the responsible mod(s)
        List<String> suspectedMods = new ArrayList<>();
        StackTraceElement[] stackTrace = throwable.getStackTrace();

        // Anchored at the start, so only classes whose names begin with these prefixes count as
        // game or JDK code.
        Pattern vanillaPattern = Pattern.compile("^(net\\.minecraft|com\\.mojang|java\\.|sun\\.|jdk\\.)");

        for (StackTraceElement element : stackTrace) {
            String className = element.getClassName();
            Matcher matcher = vanillaPattern.matcher(className);

            if (!matcher.find() && !className.startsWith("com.lantaza")) {
                // This is likely a mod class
                String[] parts = className.split("\\.");
                if (parts.length > 0) {
                    String suspectedMod = parts[0] + "." + (parts.length > 1 ? parts[1] : "unknown");
                    // Duplicates are skipped, so the list holds distinct suspects in the order
                    // they are met from the top of the stack.
                    if (!suspectedMods.contains(suspectedMod)) {
                        suspectedMods.add(suspectedMod);
                    }
                }
            }
        }

        if (suspectedMods.isEmpty()) {
            suspectedMods.add("minecraft/unknown");
        }

        info.setSuspectedMods(suspectedMods);
        info.setStackTrace(throwable.getStackTrace());

        return info;
    }

    /**
     * Get the printed stack trace of a throwable as a String
     */
    public static String getStackTraceString(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    public static CrashInfo getLastCrash() {
        return lastCrash;
    }

    public static void clearLastCrash() {
        lastCrash = null;
    }

    public static void addError(String error) {
        // The cap is read on every call, and one entry is removed per add, so a list filled under
        // a higher cap keeps its length after the cap is lowered.
        if (errorHistory.size() >= ModConfig.MAX_ERROR_MESSAGES.get()) {
            errorHistory.remove(0);
        }
        errorHistory.add(error);
    }

    public static List<String> getErrorHistory() {
        // Returns a copy, so callers cannot change the history through it.
        return new ArrayList<>(errorHistory);
    }

    public static void clearErrorHistory() {
        errorHistory.clear();
    }
}
