/*
 * Drives the hot-reload mod screen through whole game runs, one child JVM per test. Each test
 * builds a fresh game directory holding Example Mod, othermod and a config, then types a fixed run
 * of commands. The output is checked in slices that fall between the echoed commands. Toggle tests
 * also read lantaza_hot_mod_states.json once play has returned, which happens after the game has
 * quit or 90 seconds have passed.
 */
package com.lantaza;

import static com.lantaza.LoadTest.between;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.ExampleMod;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The hot-reload screen, opened from the pause screen's button when enableHotModToggle and enableHotReloadUI
 * are on: search, select, toggle (lantaza_hot_mod_states.json), enable all, disable all, safe mode, refresh, done.
 */
class HotReloadScreenTest {
    /**
     * Both switches on. buttonNeedsHotModToggleToo sets only the second one, and the pause screen
     * then has no Hot-Reload button. HotSwapRulesTest reuses this config.
     */
    static final String BOTH_ON = "[hotswap]\nenableHotModToggle = true\n[experimental]\nenableHotReloadUI = true\n";

    /** A fresh game with Example Mod and othermod in mods/, and the given config. */
    private static Game game(String name, String config) throws Exception {
        // Game.fresh deletes any directory of the same name first, so a states file left by an
        // earlier run cannot change what the screen shows.
        Game game = Game.fresh(name);
        game.addMod("examplemod-2.1.jar", LoadTest.EXAMPLE_TOML, ExampleMod.class);
        game.addMod("othermod.jar", JoinedPartsTest.bareMod("othermod"));
        game.config(config);
        return game;
    }

    @Test
    void searchSelectAndToggleSaveTheModState() throws Exception {
        Game game = game("hotreload-toggle", BOTH_ON);

        // "type exa" filters the list; a search is a substring of the display name, so Example Mod
        // stays and othermod drops out.
        String out = game.play("join", "esc", "click Hot-Reload", "type exa", "click Example Mod", "click Disable Mod");

        assertTrue(between(out, "> esc", "> click Hot-Reload").contains("[⚠ Hot-Reload Mods (Experimental)]"), out);
        String list = between(out, "> click Hot-Reload", "> type exa");
        assertTrue(list.contains("== Screen: HotModToggleScreen ==") && list.contains("othermod"), list);
        String found = between(out, "> type exa", "> click Example Mod");
        assertTrue(found.contains("Example Mod") && !found.contains("othermod"), found);
        // Clicking a mod selects it and does not toggle it. Only the Disable Mod click changes its
        // state.
        String selected = between(out, "> click Example Mod", "> click Disable Mod");
        assertTrue(selected.contains("Selected: Example Mod") && selected.contains("[Disable Mod]"), selected);
        assertTrue(between(out, "> click Disable Mod", "> quit").contains("✓ Example Mod disabled"), out);
        JsonObject states = JsonParser.parseString(game.read("lantaza_hot_mod_states.json")).getAsJsonObject()
                .getAsJsonObject("states");
        // Only the selected mod's entry flips. othermod also has an entry, still enabled, so the
        // file records each listed mod and not just the changed one.
        assertFalse(states.getAsJsonObject("examplemod").get("enabled").getAsBoolean(), states.toString());
        assertTrue(states.getAsJsonObject("othermod").get("enabled").getAsBoolean(), states.toString());
    }

    @Test
    void buttonNeedsHotModToggleToo() throws Exception {
        String out = game("hotreload-off", "[experimental]\nenableHotReloadUI = true\n").play("join", "esc");

        String pause = between(out, "> esc", "> quit");
        assertTrue(pause.contains("== Screen: PauseScreen ==") && !pause.contains("Hot-Reload"), pause);
    }

    @Test
    void disableAllThenEnableAll() throws Exception {
        String out = game("hotreload-all", BOTH_ON).play("join", "esc", "click Hot-Reload", "click Disable All",
                "click Enable All");

        // Five mods are listed, yet Disable All reports 2. The other three stay enabled (5 − 2 =
        // 3), so the bulk action passes some mods over.
        String off = between(out, "> click Disable All", "> click Enable All");
        assertTrue(off.contains("✓ Disabled 2 mods") && off.contains("Enabled: 3 | Disabled: 2"), off);
        String on = between(out, "> click Enable All", "> quit");
        // Enable All turns back on the same two mods, and 3 + 2 brings the count to Enabled: 5,
        // Disabled: 0.
        assertTrue(on.contains("✓ Enabled 2 mods") && on.contains("Enabled: 5 | Disabled: 0"), on);
    }

    @Test
    void safeModeRefreshAndDone() throws Exception {
        String out = game("hotreload-safe", BOTH_ON).play("join", "esc", "click Hot-Reload", "click Safe Mode",
                "click Refresh", "click Done");

        String list = between(out, "> click Hot-Reload", "> click Safe Mode");
        // Safe mode starts off in a new game, and no warning banner shows until it is switched on.
        assertTrue(list.contains("[Safe Mode: OFF]") && !list.contains("SAFE MODE ACTIVE"), list);
        String safe = between(out, "> click Safe Mode", "> click Refresh");
        assertTrue(safe.contains("[Safe Mode: ON]") && safe.contains("⚠ SAFE MODE ACTIVE"), safe);
        // The leading spaces and both line breaks make the message match only as a line of its
        // own.
        assertTrue(between(out, "> click Refresh", "> click Done").contains("\n  Mod list refreshed\n"), out);
        assertTrue(between(out, "> click Done", "> quit").contains("== Screen: PauseScreen =="), out);
    }

    /** In safe mode a mod is not toggled. */
    @Test
    void safeModeStopsToggles() throws Exception {
        Game game = game("hotreload-safe-toggle", BOTH_ON);

        String out = game.play("join", "esc", "click Hot-Reload", "click Safe Mode", "click Example Mod",
                "click Disable Mod");

        // With safe mode on, the disable is refused with a message, and the disabled count stays
        // 0.
        String refused = between(out, "> click Disable Mod", "> quit");
        assertTrue(refused.contains("✗ Failed: Safe mode is active") && refused.contains("Disabled: 0"), refused);
        // Nothing changed, so the states file is never written. The directory started empty, so
        // the file cannot come from an earlier run.
        assertFalse(Files.exists(game.dir.resolve("lantaza_hot_mod_states.json")));
    }
}
