package com.lantaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lantaza.analysis.CrashAnalyzer;
import com.lantaza.analysis.ModSuspect;
import com.lantaza.api.NoMoreCTDAPI;
import com.lantaza.crash.CrashHandler;
import com.lantaza.crash.CrashInfo;
import com.lantaza.crash.CrashInterceptor;
import com.lantaza.features.CrashPatternAnalyzer;
import com.lantaza.features.ErrorStatistics;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The rules under the crash catch, checked in this JVM: which mods a crash's frames point at, the trace the crash
 * screen shows, the patterns found across crashes, and the error statistics.
 */
class CrashRulesTest {

    private static StackTraceElement frame(String className) {
        return new StackTraceElement(className, "run", className.substring(className.lastIndexOf('.') + 1) + ".java", 7);
    }

    /** Game, Forge, JDK and LantaZa frames are passed over; each other package "a.b" is suspected once, in order. */
    @Test
    void suspectedModsComeFromTheFramesOfOtherPackages() {
        Throwable crash = new IllegalStateException("boom");
        // com.example.mod.Worker and com.example.other.Helper share their first two segments, so
        // com.example is suspected only once. A class without a package yields TopLevel.unknown.
        crash.setStackTrace(new StackTraceElement[] {frame("java.lang.Thread"), frame("net.minecraft.client.Minecraft"),
                frame("net.minecraftforge.eventbus.EventBus"), frame("com.mojang.blaze3d.Window"),
                frame("jdk.internal.reflect.Method"), frame("sun.misc.Unsafe"), frame("com.lantaza.crash.CrashHandler"),
                frame("com.example.mod.Worker"), frame("org.other.Thing"), frame("com.example.other.Helper"),
                frame("TopLevel")});

        CrashInfo info = CrashHandler.analyzeCrash(crash);

        assertEquals(List.of("com.example", "org.other", "TopLevel.unknown"), info.getSuspectedMods());
        assertEquals("boom", info.getMessage());
        // A null message and only game frames: nothing is suspected, so the fallbacks
        // minecraft/unknown and Unknown error are expected.
        Throwable bare = new RuntimeException((String) null);
        bare.setStackTrace(new StackTraceElement[] {frame("net.minecraft.server.MinecraftServer")});
        CrashInfo unknown = CrashHandler.analyzeCrash(bare);
        assertEquals(List.of("minecraft/unknown"), unknown.getSuspectedMods());
        assertEquals("Unknown error", unknown.getMessage());
    }

    /**
     * The crash analyzer blames the mod whose package holds the class, not one whose package name is a prefix of it,
     * and keeps the top frame as the location when the next frames and the cause's top are of the same mod.
     */
    @Test
    void crashAnalyzerBlamesTheOwnerAtTheTopFrame() throws Exception {
        // com.create is a prefix of com.createaddition and is inserted first, so a plain prefix
        // match would blame create.
        Map<String, String> packages = new LinkedHashMap<>();
        packages.put("com.create", "create");
        packages.put("com.createaddition", "createaddition");
        // The private static map is set by reflection and set back to null in finally, so other
        // tests do not see these packages.
        Field map = CrashAnalyzer.class.getDeclaredField("packageToModMap");
        map.setAccessible(true);
        map.set(null, packages);
        try {
            Throwable crash = new IllegalStateException("boom");
            crash.setStackTrace(new StackTraceElement[] {frame("com.createaddition.Pump"), frame("com.createaddition.Network"),
                    frame("com.createaddition.Worker"), frame("java.lang.Thread")});
            Throwable cause = new RuntimeException("root");
            cause.setStackTrace(new StackTraceElement[] {frame("com.createaddition.Cable")});
            // The cause's top frame also belongs to createaddition, so the location stays at Pump,
            // the crash's own top frame.
            crash.initCause(cause);

            List<ModSuspect> suspects = CrashAnalyzer.analyzeCrash(crash);

            assertEquals(List.of("createaddition"), suspects.stream().map(ModSuspect::getModId).toList());
            assertEquals("com.createaddition.Pump", suspects.get(0).getClassName());
            assertEquals("Directly caused the crash in Pump.run() [IllegalStateException]", suspects.get(0).getReason());
        } finally {
            map.set(null, null);
        }
    }

    /** A crash on the render thread that LantaZa's handling returns from still reaches the handler it replaced. */
    @Test
    void renderThreadCrashStillReachesTheReplacedHandler() throws Exception {
        // The default handler is JVM-wide; the previous one is restored in finally so other tests
        // keep it.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> replaced = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> replaced.add(error));
        // Registered under crashrules and removed in finally, so the registration does not carry
        // into other tests.
        NoMoreCTDAPI.getInstance().registerCrashHandler("crashrules", (exception, context) -> true);
        CrashInterceptor.install();
        try {
            // Named "Render thread" to hit the render-thread case this test is about.
            Thread render = new Thread(() -> {
                throw new IllegalStateException("render broke");
            }, "Render thread");
            render.start();
            // The uncaught handler runs on the dying thread itself, so once join returns the list
            // can be checked.
            render.join();

            assertEquals(1, replaced.size());
            assertEquals("render broke", replaced.get(0).getMessage());
        } finally {
            CrashInterceptor.uninstall();
            NoMoreCTDAPI.getInstance().unregisterCrashHandler("crashrules");
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** The trace is the error, then one "\tat" line a frame, joined by "\n" with no line break at the end. */
    @Test
    void formattedTraceIsTheErrorThenOneLineAFrame() {
        Throwable crash = new IllegalStateException("boom");
        crash.setStackTrace(new StackTraceElement[] {frame("com.example.mod.Worker"), frame("java.lang.Thread")});

        assertEquals("java.lang.IllegalStateException: boom\n\tat com.example.mod.Worker.run(Worker.java:7)"
                + "\n\tat java.lang.Thread.run(Thread.java:7)", CrashHandler.analyzeCrash(crash).getFormattedStackTrace());
    }

    /**
     * Traces are alike when at least 2 of their first 3 lines are equal (shorter ones never are), and 3 alike
     * crashes are a pattern; a cause recorded 3 times is one too, while the last 100 crashes are kept.
     */
    @Test
    void crashPatternsAcrossRecordedCrashes() {
        // The analyzer's state is static, so it is reset before and after, keeping crashes from
        // other tests out of the counts.
        CrashPatternAnalyzer.reset();
        try {
            String log = logOf(() -> {
                // B's two-line traces are never alike. The first C (h1, f1 match) and the second C
                // (f1, f2 match) are each alike with A but not with each other, so no pattern
                // forms yet.
                CrashPatternAnalyzer.recordCrash("cause.A", "h1\nf1\nf2", "mod.a");
                for (int i = 0; i < 3; i++) {
                    CrashPatternAnalyzer.recordCrash("cause.B", "h1\nf1", null);
                }
                CrashPatternAnalyzer.recordCrash("cause.C", "h1\nf1\nX", "mod.c");
                CrashPatternAnalyzer.recordCrash("cause.C", "h2\nf1\nf2", "mod.a");
            });
            assertFalse(log.contains("PATTERN DETECTED"), log);
            // cause.B, recorded 3 times, triggers the cause warning even though its traces are too
            // short to be alike.
            assertTrue(log.contains("WARNING: 3 crashes in last 5 minutes with cause: cause.B"), log);
            // The fourth A is alike with A and both Cs, 3 others, so it reports 4 similar crashes.
            String fourth = logOf(() -> CrashPatternAnalyzer.recordCrash("cause.A", "h1\nf1\nf2", "mod.a"));
            assertTrue(fourth.contains("PATTERN DETECTED: Similar crashes occurred 4 times")
                    && fourth.contains("Suspected mod: mod.a"), fourth);

            // Only cause.B reaches 3 occurrences; A and C have 2 each, for 7 crashes and 3 unique
            // causes.
            assertEquals(List.of("cause.B (occurred 3 times)"), CrashPatternAnalyzer.detectPatterns());
            assertTrue(CrashPatternAnalyzer.isPredictedCrash("cause.A"));
            assertFalse(CrashPatternAnalyzer.isPredictedCrash("cause.D"));
            assertEquals(Map.of("totalCrashes", 7, "uniqueCauses", 3, "mostCommonCause", "cause.B (3 times)",
                    "patternsDetected", 1), CrashPatternAnalyzer.getStatistics());
            // Null mods are left out, and mod.a appears once despite three crashes.
            assertEquals(List.of("mod.a", "mod.c"), CrashPatternAnalyzer.getSuspectedMods());
            // Oldest first: the last two recorded were the second C, then the fourth A.
            assertEquals(List.of("cause.C", "cause.A"),
                    CrashPatternAnalyzer.getRecentCrashes(2).stream().map(c -> c.cause).toList());

            // 100 more crashes push out all 7 earlier ones. Only the last 100 are kept, oldest
            // first, so cause.Z0 leads, and since no cause repeats, no pattern remains.
            for (int i = 0; i < 100; i++) {
                CrashPatternAnalyzer.recordCrash("cause.Z" + i, null, null);
            }
            List<CrashPatternAnalyzer.CrashPattern> kept = CrashPatternAnalyzer.getRecentCrashes(1000);
            assertEquals(100, kept.size());
            assertEquals("cause.Z0", kept.get(0).cause);
            assertEquals(List.of(), CrashPatternAnalyzer.detectPatterns());
        } finally {
            CrashPatternAnalyzer.reset();
        }
    }

    /** The most problematic mod has the most errors; clearing starts a new session but keeps the total crashes. */
    @Test
    void errorStatisticsAcrossAClear() {
        ErrorStatistics stats = new ErrorStatistics();
        // With nothing recorded, the result is the string None.
        assertEquals("None", stats.getMostProblematicMod());
        for (String mod : List.of("com.a", "com.b", "com.c", "com.b", "com.c", "com.b")) {
            stats.recordError(mod, "IllegalStateException");
        }
        // Two crashes before the clear and one after give 3 in total but 1 in the session.
        stats.recordCrash();
        stats.recordCrash();

        assertEquals("com.b", stats.getMostProblematicMod());
        assertEquals(Map.of("com.a", 1, "com.b", 3, "com.c", 2), stats.getErrorsByMod());
        stats.clearStatistics();
        stats.recordCrash();
        assertEquals(3, stats.getTotalCrashes());
        assertEquals(1, stats.getSessionCrashes());
        assertEquals("None", stats.getMostProblematicMod());
        assertEquals(List.of(), stats.getRecentErrors());

        // 101 errors, mod0 to mod100, go into a list kept at 100, so mod0 is dropped and mod1 is
        // the oldest left.
        for (int i = 0; i <= 100; i++) {
            stats.recordError("mod" + i, "Error");
        }
        assertEquals(100, stats.getRecentErrors().size());
        assertEquals("mod1", stats.getRecentErrors().get(0).modId);
    }

    /** What the mod logs (to standard output) while the action runs. */
    private static String logOf(Runnable action) {
        // System.out is replaced only while the action runs and is restored even if it throws. The
        // captured text is then echoed to the real output so it still shows in the test log.
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        String log = captured.toString(StandardCharsets.UTF_8);
        out.print(log);
        return log;
    }
}
