/*
 * Tests make a thread throw, through BrokenMod's chat trigger in a world or a /lantaza test
 * command, then check the log, the crash screen's text, the report and screenshot files, and what
 * the screen's buttons do. Two helpers list files by name pattern and read the first trace line
 * shown under "Stack trace:".
 */
package com.lantaza;

import static com.lantaza.JoinedPartsTest.REAL_PACE;
import static com.lantaza.LoadTest.between;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brokenmod.BrokenMod;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * The crash catch and the crash screen: a mod's thread throws in a world, LantaZa handles it and shows the crash
 * screen, whose buttons the player then uses.
 */
class CrashCatchTest {

    @Test
    void brokenModCrashIsCaughtAndItsModDisabled() throws Exception {
        Game game = Game.fresh("crash-catch");
        game.addMod("brokenmod-0.3.jar", BrokenMod.TOML, BrokenMod.class);

        // 45 ticks give the worker thread time to throw and the crash screen time to open before
        // the button is clicked.
        String out = game.play(REAL_PACE, "join", "say boom", "tick 45", "click Disable Suspected Mods");

        String crash = between(out, "> tick 45", "> click Disable");
        assertTrue(crash.contains("Caught critical error in thread BrokenMod-Worker: brokenmod broke"), crash);
        // The suspect is named by the package of the throwing frame, com.brokenmod, not the mod
        // id.
        assertTrue(crash.contains("Suspected mod(s): com.brokenmod"), crash);
        assertTrue(crash.contains("Emergency save completed successfully"), crash);
        assertTrue(crash.contains("Crash recorded. Total: 1, Session: 1"), crash);
        // Only the text from the crash screen's header on is checked for the message, suspect and
        // frame.
        String screen = crash.substring(crash.indexOf("== Screen: CrashReportScreen =="));
        assertTrue(screen.contains("brokenmod broke") && screen.contains("- com.brokenmod"), screen);
        assertTrue(screen.contains("at com.brokenmod.BrokenMod.lambda$onChat$0"), screen);
        List<Path> reports = files(game.dir.resolve("lantaza_reports"), "crash_report_.*\\.txt");
        assertEquals(1, reports.size());
        // The single report lists brokenmod with its version 0.3.
        assertTrue(Files.readString(reports.get(0)).contains("brokenmod - 0.3"), Files.readString(reports.get(0)));
        // Exactly one crash screenshot is expected.
        assertEquals(1, files(game.dir.resolve("screenshots"), "crash_.*\\.png").size());

        String disabled = between(out, "> click Disable", "> quit");
        assertTrue(disabled.contains("[CHAT] Disabled 1 suspected mod(s)"), disabled);
        // Disabling the suspect also leaves the world for the title screen.
        assertTrue(disabled.contains("Left the world") && disabled.contains("== Screen: TitleScreen =="), disabled);
        // The mod id is written as a whole line of the disabled mods file.
        assertTrue(game.read("config/lantaza_disabled_mods.txt").lines().anyMatch("brokenmod"::equals),
                game.read("config/lantaza_disabled_mods.txt"));
    }

    /** A long trace (a StackOverflowError's frames) scrolls; Esc keeps the screen; the trace can be copied. */
    @Test
    void crashScreenScrollsCopiesAndIgnoresEsc() throws Exception {
        // Esc is pressed first so the screen is seen to stay, then the trace is scrolled and
        // copied.
        String out = Game.fresh("crash-screen").play(REAL_PACE, "/lantaza test stackoverflow", "tick 45", "esc",
                "scroll -5", "click Copy Stack Trace");

        String esc = between(out, "> esc", "> scroll");
        assertTrue(esc.contains("== Screen: CrashReportScreen =="), esc);
        // Before scrolling, the first trace line is the error's class name alone, with no message.
        assertEquals("java.lang.StackOverflowError", firstTraceLine(esc), esc);
        String scrolled = between(out, "> scroll", "> click Copy");
        // Scrolling moves past that line, so a frame inside the recursive method comes first.
        assertTrue(firstTraceLine(scrolled).startsWith("at com.lantaza.command.TestCrashCommand.causeStackOverflow"),
                scrolled);
        String copied = between(out, "> click Copy", "> quit");
        // The copied text begins with the error's class name, the same first line as on screen.
        assertTrue(copied.contains("[CLIPBOARD] java.lang.StackOverflowError"), copied);
    }

    /** The first line shown under "Stack trace:" on the crash screen. */
    private static String firstTraceLine(String screen) {
        // The text after the "Stack trace:" line is taken, then cut at its first newline.
        String trace = screen.substring(screen.indexOf("Stack trace:\n") + "Stack trace:\n".length());
        // trim removes the indent before "at"; if no newline follows, substring throws
        // StringIndexOutOfBoundsException.
        return trace.substring(0, trace.indexOf('\n')).trim();
    }

    private static List<Path> files(Path dir, String pattern) throws Exception {
        try (Stream<Path> files = Files.list(dir)) {
            // matches needs the whole file name to fit the pattern, not just a part of it.
            return files.filter(p -> p.getFileName().toString().matches(pattern)).toList();
        }
    }
}
