/*
 * Drives the mod list screen from the title screen in game runs with Example Mod and othermod
 * installed. Each test reads the output between its typed lines. twoMods can write the hot mod
 * toggle setting first, which the toggle, reload and bulk actions depend on. The refresh test adds
 * a jar mid-run through a Game.Action and compares the sidebar's new-mods count before and after.
 */
package com.lantaza;

import static com.lantaza.LoadTest.between;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.ExampleMod;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The mods list (title screen button "Mod List"): search, select, and with enableHotModToggle force reload,
 * disable all, enable all; refresh finds a jar dropped into mods/ while the game runs.
 */
class ModListTest {

    /** A fresh game with Example Mod and a second mod, othermod, in mods/. */
    private static Game twoMods(String name, boolean hotModToggle) throws Exception {
        Game game = Game.fresh(name);
        game.addMod("examplemod-2.1.jar", LoadTest.EXAMPLE_TOML, ExampleMod.class);
        game.addMod("othermod.jar", JoinedPartsTest.bareMod("othermod"));
        // The setting is written to the config before play, so it is in effect from the start of
        // the run.
        if (hotModToggle) {
            game.config("[hotswap]\nenableHotModToggle = true\n");
        }
        return game;
    }

    @Test
    void searchNarrowsTheRowsAndAClickSelects() throws Exception {
        String out = twoMods("modlist-search", false).play("click Mod List", "type exa", "click Example Mod");

        String all = between(out, "> click Mod List", "> type exa");
        // ● marks an active row; before typing, all three mods are listed.
        assertTrue(all.contains("●   Example Mod") && all.contains("●   othermod") && all.contains("●   LantaZa"), all);
        String found = between(out, "> type exa", "> click Example Mod");
        assertTrue(found.contains("<exa>") && found.contains("●   Example Mod"), found);
        // After "exa", neither othermod nor the LantaZa row remains.
        assertFalse(found.contains("othermod") || found.contains("●   LantaZa"), found);
        String selected = between(out, "> click Example Mod", "> quit");
        assertTrue(selected.contains("Selected Mod:") && selected.contains("ID: examplemod"), selected);
    }

    @Test
    void withoutHotModToggleModsAreProtected() throws Exception {
        String out = twoMods("modlist-protected", false).play("join", "open title", "click Mod List",
                "click Example Mod", "click Toggle");

        String toggle = between(out, "> click Toggle", "> quit");
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of occurrences: three marks give four pieces.
        assertEquals(3, toggle.split("🔒 Protected", -1).length - 1, toggle);
        // The toggle is refused and Example Mod stays active.
        assertTrue(toggle.contains("[CHAT] [LantaZa v2.0] Cannot toggle protected mod!"), toggle);
        assertTrue(toggle.contains("Status: ● ACTIVE"), toggle);
    }

    @Test
    void forceReloadDisablesThenEnablesTheMod() throws Exception {
        String out = twoMods("modlist-reload", true).play("click Mod List", "click Example Mod", "click Force Reload");

        String reload = between(out, "> click Force Reload", "> quit");
        int disabled = reload.indexOf("Successfully disabled mod examplemod");
        // The enable message must appear after the disable message.
        assertTrue(disabled >= 0 && reload.indexOf("Successfully enabled mod examplemod") > disabled, reload);
        assertTrue(reload.contains("Status: ● ACTIVE"), reload);
    }

    @Test
    void disableAllThenEnableAll() throws Exception {
        String out = twoMods("modlist-all", true).play("click Mod List", "click Disable All", "click Enable All");

        String off = between(out, "> click Disable All", "> click Enable All");
        assertTrue(off.contains("Disabled 2 mods"), off);
        // ○ marks an inactive row; the count of two covers Example Mod and othermod, while LantaZa
        // stays active.
        assertTrue(off.contains("○   Example Mod") && off.contains("○   othermod") && off.contains("●   LantaZa"), off);
        assertTrue(off.contains("Active now: 0") && off.contains("Inactive now: 2"), off);
        String on = between(out, "> click Enable All", "> quit");
        assertTrue(on.contains("Enabled 2 mods"), on);
        assertTrue(on.contains("●   Example Mod") && on.contains("●   othermod"), on);
        assertTrue(on.contains("Active now: 2") && on.contains("Inactive now: 0"), on);
        // The header line must also show no inactive mods after Enable All.
        assertTrue(on.contains("| Inactive: 0"), "every mod is active again, the header says otherwise:\n" + on);
    }

    @Test
    void refreshShowsAJarDroppedIntoMods() throws Exception {
        Game game = twoMods("modlist-refresh", false);

        // No JVM options; the Action runs between the two clicks and drops a jar into mods/ while
        // the game runs.
        String out = game.play(List.of(), "click Mod List",
                (Game.Action) () -> game.addMod("newmod.jar", JoinedPartsTest.bareMod("newmod")), "click Refresh");

        String before = between(out, "> click Mod List", "> click Refresh");
        String after = between(out, "> click Refresh", "> quit");
        assertFalse(before.contains("newmod.jar"), before);
        assertTrue(after.contains("New mod file detected: newmod.jar"), after);
        // Refresh raises the sidebar count by exactly one, e.g. 0 before and 1 after.
        assertEquals(newMods(before) + 1, newMods(after), after);
    }

    /** The sidebar's "New mods: N" count, 0 when it is not shown. */
    private static int newMods(String screen) {
        // The screen may be printed several times within one slice, so the loop keeps the last
        // match: "New mods: 0" then "New mods: 1" gives 1.
        Matcher count = Pattern.compile("New mods: (\\d+)").matcher(screen);
        int last = 0;
        while (count.find()) {
            last = Integer.parseInt(count.group(1));
        }
        return last;
    }
}
