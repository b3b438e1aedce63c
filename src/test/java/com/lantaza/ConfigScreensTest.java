/*
 * Tests open LantaZa's config screens from the title screen or from a world's pack screen, click
 * and scroll through them, and check the drawn screen text between step markers and the written
 * lantaza-client.toml. They cover Done writing the config, the -/+ bound and Apply's save, reload
 * and chat notice, Cancel dropping a toggle, and the clear buttons of the statistics screens.
 */
package com.lantaza;

import static com.lantaza.LoadTest.between;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brokenmod.BrokenMod;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The config screens: ModConfigScreen's Done, the advanced settings (Apply, Cancel, -/+), and the two
 * statistics screens with their clear buttons, as a player uses them in a world.
 */
class ConfigScreensTest {

    @Test
    void doneSavesTheConfig() throws Exception {
        Game game = Game.fresh("config-done");

        // The config file is deleted while the screen is open, so its presence afterwards shows
        // that Done wrote it again.
        String out = game.play(List.of(), "click LantaZa Settings",
                (Game.Action) () -> Files.delete(game.dir.resolve("config/lantaza-client.toml")), "click Done");

        String screen = between(out, "> click LantaZa Settings", "> click Done");
        // Each main button must appear in the drawn screen.
        for (String button : List.of("[Advanced Configuration]", "[Statistics]", "[Enhanced Statistics]",
                "[Mod Dependencies]", "[Done]")) {
            assertTrue(screen.contains(button), screen);
        }
        Path config = game.dir.resolve("config/lantaza-client.toml");
        assertTrue(Files.exists(config) && Files.readString(config).contains("enableCrashRecovery = true"), out);
    }

    /** Max error messages goes down to its bound of 1, a setting lower in the list is switched off, Apply. */
    @Test
    void applySetsSavesReloadsAndTellsThePlayer() throws Exception {
        Game game = Game.fresh("config-apply");
        // Starting at 2, two - clicks reach the bound of 1 and then test that it holds.
        game.config("[general]\nmaxErrorMessages = 2\n");

        // scroll -10 moves the list down to a lower setting; the Enabled clicked there is the one
        // that ends as enableAutoBackup = false.
        String out = game.play("join", "open packs", "click NMC", "click Advanced", "click -", "click -",
                "scroll -10", "click Enabled", "click Apply");

        // The first - has not been drawn yet here, so the value still shows 2.
        assertTrue(between(out, "> click Advanced", "> click -").contains("[-]   2   [+]"), out);
        String lowest = between(out, "> click -", "> scroll -10");
        // The second - must leave 1, never 0.
        assertTrue(lowest.contains("[-]   1   [+]") && !lowest.contains("[-]   0   [+]"), lowest);
        String apply = between(out, "> click Apply", "> quit");
        assertTrue(apply.contains("Reloading LantaZa features"), apply);
        assertTrue(apply.contains("[CHAT] [LantaZa] Settings applied"), apply);
        assertTrue(apply.contains("== Screen: ModConfigScreen =="), apply);
        // Apply must have written both changes to the file.
        String config = game.read("config/lantaza-client.toml");
        assertTrue(config.contains("maxErrorMessages = 1") && config.contains("enableAutoBackup = false"), config);
    }

    @Test
    void cancelDropsTheChanges() throws Exception {
        Game game = Game.fresh("config-cancel");

        // A setting is toggled, Cancel is clicked, then the advanced screen is reopened to see
        // what stuck.
        String out = game.play("click LantaZa Settings", "click Advanced", "click Enabled", "click Cancel",
                "click Advanced");

        assertTrue(between(out, "> click Cancel", "> click Advanced").contains("== Screen: ModConfigScreen =="), out);
        String again = out.substring(out.lastIndexOf("> click Advanced"));
        // After Cancel the toggle shows Enabled again and the file keeps its old value.
        assertTrue(again.contains("Crash Recovery\n  [Enabled]"), again);
        assertTrue(game.read("config/lantaza-client.toml").contains("enableCrashRecovery = true"));
    }

    @Test
    void clearStatisticsForgetsTheErrors() throws Exception {
        Game game = Game.fresh("config-stats");
        // BrokenMod supplies the crash counted by the statistics screen.
        game.addMod("brokenmod-0.3.jar", BrokenMod.TOML, BrokenMod.class);

        // BrokenMod's thread crashes; the crash is handled on that thread
        String out = game.play(List.of(), "join", "say boom", (Game.Action) () -> Thread.sleep(1000),
                "open packs", "click NMC", "click Statistics", "click Clear", "click Back");

        String before = between(out, "> click Statistics", "> click Clear");
        // The error is counted under its package, com.brokenmod, with one session crash.
        assertTrue(before.contains("com.brokenmod: 1") && before.contains("Session Crashes: 1"), before);
        String cleared = between(out, "> click Clear", "> click Back");
        // Clear resets both the per-source list and the session count to zero.
        assertTrue(cleared.contains("No errors recorded") && cleared.contains("Session Crashes: 0"), cleared);
        assertTrue(cleared.contains("[CHAT] [LantaZa] Statistics cleared!"), cleared);
        assertTrue(between(out, "> click Back", "> quit").contains("== Screen: ModConfigScreen =="), out);
    }

    @Test
    void clearHistoryEmptiesTheGraphs() throws Exception {
        Game game = Game.fresh("config-enhanced");
        List<Object> steps = new ArrayList<>(List.of("join", "open packs", "click NMC", "click Enhanced"));
        // the screen samples FPS and memory every 10th time it is drawn: once a line, here
        steps.addAll(Collections.nCopies(9, "tick"));
        // Every sample is 60, so average, minimum and maximum all read 60.0.
        steps.addAll(List.of("click Clear History", "click Back"));

        String out = game.play(List.of(), steps.toArray());

        String sampled = between(out, "> click Enhanced", "> click Clear History");
        assertTrue(sampled.contains("Avg: 60.0 | Min: 60.0 | Max: 60.0"), sampled);
        String cleared = between(out, "> click Clear History", "> click Back");
        // After Clear History no graph summary line is drawn.
        assertFalse(cleared.contains("Avg:"), cleared);
        assertTrue(cleared.contains("[CHAT] [LantaZa] History cleared!"), cleared);
        assertTrue(between(out, "> click Back", "> quit").contains("== Screen: ModConfigScreen =="), out);
    }
}
