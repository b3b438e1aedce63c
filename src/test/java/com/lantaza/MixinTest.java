/*
 * Runs game sessions and checks the log lines that LantaZa's crash report and integrated server
 * hooks write: one run uses a jar that throws during a server tick, the other checks when the
 * server start message appears relative to joining.
 */
package com.lantaza;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brokenmod.BrokenMod;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * LantaZa's mixins (lantaza.mixins.json) take effect: the crash report and integrated server hooks run.
 */
class MixinTest {
    /**
     * JVM option that lowers the simple logger's default level to debug so that debug lines reach
     * the output; only the server test passes it.
     */
    private static final List<String> DEBUG = List.of("-Dorg.slf4j.simpleLogger.defaultLogLevel=debug");

    @Test
    void crashReportMixinLogsTheCrashOfAServerTick() throws Exception {
        Game game = Game.fresh("mixin-crash");
        game.addMod("brokenmod-0.3.jar", BrokenMod.TOML, BrokenMod.class);

        // Joins a world, triggers brokenmod through a chat line, then runs the one tick in which
        // the crash is expected.
        String out = game.play("join", "say server boom", "tick 1");

        assertTrue(out.contains("CrashReport created: Exception in server tick loop"), out);
        assertTrue(out.contains("Cause: java.lang.IllegalStateException: brokenmod broke the server"), out);
    }

    @Test
    void integratedServerMixinLogsTheServerStartOnJoin() throws Exception {
        Game game = Game.fresh("mixin-server");

        String out = game.play(DEBUG, "tick 2", "join", "tick 2");

        String message = "IntegratedServer initializing - LantaZa monitoring";
        // Ticks before the join show that ticking alone does not log the message; it must appear
        // only after "> join".
        int join = out.indexOf("> join");
        assertTrue(join >= 0, out);
        assertFalse(out.substring(0, join).contains(message), out);
        assertTrue(out.substring(join).contains(message), out);
    }
}
