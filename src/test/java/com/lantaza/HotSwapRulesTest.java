/*
 * Checks the hot-swap rules in two ways. Game runs share one directory, so the states file written
 * by the first play is read by the second, and a preset file locks a mod. Direct calls into
 * AdvancedModReloader and SafeModUnloader check protection and reload counts in this JVM. Their
 * counters are static and outlive a single test, so each count is compared with a snapshot taken
 * before the calls.
 */
package com.lantaza;

import static com.lantaza.LoadTest.between;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brokenmod.BrokenMod;
import com.google.gson.Gson;
import com.lantaza.features.hotswap.AdvancedModReloader;
import com.lantaza.features.hotswap.SafeModUnloader;

import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The rules under hot swapping: mod states kept in lantaza_hot_mod_states.json from one game to the next, locked
 * and protected mods, and the counts of the runtime toggles.
 */
class HotSwapRulesTest {
    /**
     * The examplemod jar carries only its mods.toml and no classes. brokenmod carries its class,
     * and both configs switch on the hot-reload button.
     */
    private static Game hotSwapGame(String name) throws Exception {
        Game game = Game.fresh(name);
        game.addMod("examplemod-2.1.jar", LoadTest.EXAMPLE_TOML);
        game.addMod("brokenmod-0.3.jar", BrokenMod.TOML, BrokenMod.class);
        game.config(HotReloadScreenTest.BOTH_ON);
        return game;
    }

    /** A mod disabled in one game is still disabled in the next; a mod locked in the states file cannot be toggled. */
    @Test
    void modStatesLastFromOneGameToTheNext() throws Exception {
        Game game = hotSwapGame("hot-states");
        // Written before the first play, so the game loads brokenmod already locked.
        Files.writeString(game.dir.resolve("lantaza_hot_mod_states.json"),
                "{\"states\": {\"brokenmod\": {\"enabled\": true, \"locked\": true, \"lockReason\": \"test\"}}}");

        // "open pause" reaches the pause screen without joining a world. Clicking Broken Mod only
        // selects it, so the lock can be seen before Example Mod is selected and disabled.
        String first = game.play("open pause", "click Hot-Reload", "click Broken Mod", "click Example Mod",
                "click Disable Mod");
        // A second play in the same directory, with no Game.fresh in between, so the state saved
        // by the first game is what this one reads.
        String second = game.play("open pause", "click Hot-Reload", "click Example Mod", "click Enable Mod");

        String locked = between(first, "> click Broken Mod", "> click Example Mod");
        assertTrue(locked.contains("Broken Mod   🔒") && locked.contains("⚠ Protected mod"), locked);
        // A locked mod's toggle button is shown but inactive.
        assertTrue(locked.contains("[Disable Mod] (inactive)"), locked);
        String reopened = between(second, "> click Hot-Reload", "> click Example Mod");
        // The ○ mark and "Disabled: 1" show that the disable from the first game came back on
        // load.
        assertTrue(reopened.contains("Disabled: 1") && reopened.contains("Example Mod   ○"), reopened);
        assertTrue(reopened.contains("Broken Mod   🔒"), reopened);
        String selected = between(second, "> click Example Mod", "> click Enable Mod");
        assertTrue(selected.contains("Status: DISABLED") && selected.contains("[Enable Mod]")
                && !selected.contains("[Enable Mod] (inactive)"), selected);
        assertTrue(between(second, "> click Enable Mod", "> quit").contains("✓ Example Mod enabled"), second);
        // Gson reads the JSON into plain Maps, so enabled and locked come back as Boolean and
        // compare equal to true.
        Map<?, ?> states = (Map<?, ?>) new Gson().fromJson(game.read("lantaza_hot_mod_states.json"), Map.class).get("states");
        assertEquals(true, ((Map<?, ?>) states.get("examplemod")).get("enabled"));
        assertEquals(true, ((Map<?, ?>) states.get("brokenmod")).get("locked"));
    }

    /** A cut-short states file is passed over: the game starts and the hot-reload screen opens. */
    @Test
    void cutShortStatesFileDoesNotStopTheStart() throws Exception {
        Game game = hotSwapGame("hot-states-cut");
        // The file stops mid-value, so parsing fails. The start must go on with default states and
        // not stop.
        Files.writeString(game.dir.resolve("lantaza_hot_mod_states.json"), "{\"states\": {\"examplemod\": {\"enabled\": tr");

        String out = game.play("open pause", "click Hot-Reload");

        assertTrue(out.contains("== Screen: HotModToggleScreen =="), out);
    }

    /** Protected mods are refused; a toggle disables an enabled mod and enables a disabled one, and is counted. */
    @Test
    void runtimeTogglesOfTheReloader() {
        // A unique id makes sure the reloader has no record of this mod, whatever earlier tests in
        // this JVM did.
        String modId = "hotswaprules_" + System.nanoTime();
        Map<String, Object> before = AdvancedModReloader.getStatistics();

        AdvancedModReloader.ReloadResult refused = AdvancedModReloader.toggleMod("lantaza");
        assertFalse(refused.success);
        assertEquals("Mod is protected and cannot be toggled", refused.message);
        // A mod with no record counts as enabled, so the first toggle disables it.
        assertTrue(AdvancedModReloader.isEnabled(modId));
        assertTrue(AdvancedModReloader.toggleMod(modId).success);
        assertEquals(AdvancedModReloader.ModState.DISABLED, AdvancedModReloader.getState(modId));
        // disabledMods is an Integer in the statistics map while the reload counters are Longs,
        // hence the different casts.
        assertEquals((int) before.get("disabledMods") + 1, AdvancedModReloader.getStatistics().get("disabledMods"));
        assertTrue(AdvancedModReloader.toggleMod(modId).success);
        assertTrue(AdvancedModReloader.isEnabled(modId));

        Map<String, Object> after = AdvancedModReloader.getStatistics();
        // There are three toggleMod calls but only +2: the refused "lantaza" toggle counts as
        // neither a reload nor a failure. With totalReloads at 5 before, it ends at 7.
        assertEquals((long) before.get("totalReloads") + 2, after.get("totalReloads"));
        assertEquals((long) before.get("successfulReloads") + 2, after.get("successfulReloads"));
        assertEquals(before.get("failedReloads"), after.get("failedReloads"));
        assertEquals(before.get("disabledMods"), after.get("disabledMods"));
        assertEquals("Cannot unload critical mod", SafeModUnloader.unloadMod("Forge").message);
        // A mod that was toggled but never unloaded cannot be reloaded, and the message says so.
        assertEquals("Mod is not unloaded", SafeModUnloader.reloadMod(modId).message);
    }
}
