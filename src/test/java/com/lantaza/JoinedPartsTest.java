/*
 * Checks, through full game runs, that parts started or registered at load take effect in the
 * running game. These parts include the packs-screen button, the mod toggle, world-load logging,
 * conflict and system reports, the crash interceptor with its statistics, crash handlers
 * registered by mods, and saving the config. Each test starts a fresh game directory. It types
 * commands and looks for the expected lines between the echoed commands in the printed output.
 */
package com.lantaza;

import static com.lantaza.LoadTest.between;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.ExampleMod;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The parts of LantaZa that are started, registered or handed on at load: each one seen working in the game.
 */
class JoinedPartsTest {
    /**
     * Game.play adds fastTicks=true only when no option already sets fastTicks. Passing this
     * option keeps ticks at real pace, so a "tick 45" step lasts long enough for the crash thread
     * to run.
     */
    static final List<String> REAL_PACE = List.of("-Dstandin.fastTicks=false");

    /** A mods.toml of a mod with only an id. */
    static String bareMod(String modId) {
        // The modId doubles as the displayName, so lists and conflict lines show the bare id, e.g.
        // "optifine".
        return "modLoader=\"javafml\"\nloaderVersion=\"[47,)\"\nlicense=\"MIT\"\n[[mods]]\nmodId=\"" + modId
                + "\"\nversion=\"1.0\"\ndisplayName=\"" + modId + "\"\n";
    }

    @Test
    void resourcePackScreenOpensTheConfig() throws Exception {
        String out = Game.fresh("nmc").play("open packs", "click NMC");

        assertTrue(between(out, "> click NMC", "> quit").contains("== Screen: ModConfigScreen =="), out);
    }

    @Test
    void toggledOffModStopsReceivingEvents() throws Exception {
        Game game = Game.fresh("toggle");
        game.addMod("examplemod-2.1.jar", LoadTest.EXAMPLE_TOML, ExampleMod.class);
        game.config("[hotswap]\nenableHotModToggle = true\n");

        // Toggling twice, with a chat line after each, checks both that an off mod receives no
        // events and that events come back once it is toggled on.
        String out = game.play("click Mod List", "click Example Mod", "click Toggle", "say while off",
                "click Toggle", "say while on");

        assertTrue(between(out, "> click Mod List", "> click Example Mod").contains("HotSwap ready"), out);
        // The two markers are the same text. The slice runs from the first Toggle to the second,
        // so it holds "say while off" and its output.
        String off = between(out, "> click Toggle", "> click Toggle");
        assertTrue(off.contains("Successfully disabled mod examplemod") && off.contains("Status: ○ INACTIVE"), off);
        assertFalse(off.contains("examplemod heard"), off);
        assertTrue(between(out, "> say while on", "> quit").contains("examplemod heard: while on"), out);
    }

    @Test
    void joiningAWorldLogsItsLoading() throws Exception {
        String out = Game.fresh("worldload").play("join");

        assertTrue(between(out, "> join", "> quit").contains("World loading started with acceleration enabled"), out);
    }

    @Test
    void startSeesConflictsAndSystemInformation() throws Exception {
        Game game = Game.fresh("conflicts");
        game.addMod("examplemod-2.1.jar", LoadTest.EXAMPLE_TOML, ExampleMod.class);
        game.addMod("optifine.jar", bareMod("optifine"));
        game.addMod("rubidium.jar", bareMod("rubidium"));

        // With no typed lines the game starts and quits at once, and the startup log alone must
        // hold both reports.
        String out = game.play();

        assertTrue(out.contains("conflicts [optifine <-> rubidium: Both are rendering optimizers - use only one]"), out);
        assertTrue(out.contains("=== System Information ===") && out.contains("--- Graphics Settings ---"), out);
    }

    @Test
    void crashGoesThroughTheInterceptorIntoTheStatistics() throws Exception {
        // Three test crashes run in one game. The statistics after the first show one crash blamed
        // on minecraft/unknown, and the third gives the repeat-cause warning.
        String out = Game.fresh("intercept").play(REAL_PACE, "/lantaza test crash", "tick 45",
                "click Return to Main Menu", "click LantaZa Settings", "click Statistics",
                "/lantaza test crash", "tick 30", "/lantaza test crash", "tick 30");

        String crash = between(out, "> tick 45", "> click Return");
        assertTrue(crash.contains("CrashInterceptor caught exception on thread: LantaZa-TestCrash"), crash);
        assertTrue(crash.contains("Caught critical error in thread LantaZa-TestCrash"), crash);
        assertTrue(crash.contains("== Screen: CrashReportScreen =="), crash);
        assertTrue(between(out, "> click Statistics", "> /lantaza").contains("minecraft/unknown: 1"), out);
        assertTrue(out.contains("3 crashes in last 5 minutes with cause: java.lang.RuntimeException"), out);
    }

    @Test
    void registeredCrashHandlerTakesTheCrash() throws Exception {
        Game game = Game.fresh("imchandler");
        game.addMod("examplemod-2.1.jar", LoadTest.EXAMPLE_TOML, ExampleMod.class);

        String out = game.play(REAL_PACE, "/lantaza test crash", "tick 45");

        String crash = between(out, "> tick 45", "> quit");
        assertTrue(crash.contains("examplemod handled the crash: LantaZa Test Crash - This is intentional!"), crash);
        assertTrue(crash.contains("Crash handled by mod: examplemod"), crash);
        // A handler that takes the crash stops the crash screen and the critical-error log for it.
        assertFalse(crash.contains("CrashReportScreen") || crash.contains("Caught critical error"), crash);
    }

    @Test
    void resetToDefaultsIsSavedByApply() throws Exception {
        Game game = Game.fresh("reset");

        // Clicking Enabled turns crash recovery off, and Apply writes it. The second game reads
        // that file, and Reset to Defaults only reaches the file once Apply is clicked.
        game.play("click LantaZa Settings", "click Advanced", "click Enabled", "click Apply");
        assertTrue(game.read("config/lantaza-client.toml").contains("enableCrashRecovery = false"));
        game.play("click LantaZa Settings", "click Advanced", "click Reset to Defaults", "click Apply");
        assertTrue(game.read("config/lantaza-client.toml").contains("enableCrashRecovery = true"));
    }
}
