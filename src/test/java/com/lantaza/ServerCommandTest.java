package com.lantaza;

import static com.lantaza.LoadTest.between;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The server command /crashtest: in a world, the chosen error is thrown 20 server ticks later, caught and handed
 * to LantaZa's crash handler, and the crash screen opens.
 */
class ServerCommandTest {

    @Test
    void crashTypesAreHandedToTheCrashScreen() throws Exception {
        // 19 ticks and then 1 pin the throw to the 20th tick. After Return to Main Menu, the world
        // is joined again to test the second type.
        String out = Game.fresh("crashtest").play("join", "/crashtest divide", "tick 19", "tick 1", "tick 20",
                "click Return to Main Menu", "join", "/crashtest array", "tick 25", "tick 20");

        String divide = between(out, "> /crashtest divide", "> click Return");
        assertTrue(divide.contains("[CHAT] [LantaZa] Starting crash test: divide"), divide);
        // The '\n' stops '> tick 1' from matching the start of '> tick 19'.
        assertFalse(between(divide, "> /crashtest", "> tick 1\n").contains("Caught critical error"), divide);
        // The error is thrown and caught within that single 20th tick.
        assertTrue(between(divide, "> tick 1\n", "> tick 20").contains(
                "Caught critical error in thread Render thread: / by zero"), divide);
        String divideScreen = divide.substring(divide.indexOf("> tick 20"));
        assertTrue(divideScreen.contains("== Screen: CrashReportScreen ==")
                && divideScreen.contains("java.lang.ArithmeticException: / by zero"), divideScreen);
        // 25 ticks is already past the 20-tick delay.
        String array = between(out, "> /crashtest array", "> quit");
        assertTrue(array.contains("== Screen: CrashReportScreen ==")
                && array.contains("java.lang.ArrayIndexOutOfBoundsException: Index 100 out of bounds for length 5"), array);
    }

    /** A StackOverflowError is an error, not an exception: it is handed to the crash screen too, and the game goes on. */
    @Test
    void stackOverflowIsHandedToTheCrashScreen() throws Exception {
        String out = Game.fresh("crashtest-overflow").play("join", "/crashtest stackoverflow", "tick 25", "tick 20");

        String overflow = out.substring(out.indexOf("> /crashtest stackoverflow"));
        // The error must not take the game down.
        assertFalse(overflow.contains("Game crashed"), overflow);
        assertTrue(overflow.contains("Caught critical error in thread Render thread"), overflow);
        assertTrue(overflow.contains("== Screen: CrashReportScreen ==")
                && overflow.contains("java.lang.StackOverflowError"), overflow);
    }

    /** Outside a world there is no such command; oom is skipped; an unknown type throws a NullPointerException. */
    @Test
    void outsideAWorldOomAndAnUnknownType() throws Exception {
        String out = Game.fresh("crashtest-others").play("/crashtest", "join", "/crashtest oom", "tick 25",
                "/crashtest nosuchtype", "tick 25", "tick 20");

        // Before join there is no world, so the command does not exist yet.
        assertTrue(between(out, "> /crashtest", "> join").contains(
                "[CHAT] Unknown or incomplete command, see below for error"), out);
        String oom = between(out, "> /crashtest oom", "> /crashtest nosuchtype");
        assertTrue(oom.contains("[LantaZa] OOM test disabled for safety"), oom);
        // oom throws nothing, so neither the crash handler nor the crash screen is reached.
        assertFalse(oom.contains("Caught critical error") || oom.contains("CrashReportScreen"), oom);
        String unknown = between(out, "> /crashtest nosuchtype", "> quit");
        assertTrue(unknown.contains("== Screen: CrashReportScreen ==")
                && unknown.contains("java.lang.NullPointerException"), unknown);
    }
}
