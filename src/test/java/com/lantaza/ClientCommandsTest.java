/*
 * Tests drive a fresh game with chat commands under /lantaza and check the log between step
 * markers and the files left in mods/ and mods-disabled/. They cover the four test crashes, the
 * status and info replies, disabling, listing and enabling mods by id, the refusals for unknown or
 * essential mods, and the Mod Manager screen reached by /lantaza mods, whose buttons move a
 * selected jar out and back.
 */
package com.lantaza;

import static com.lantaza.JoinedPartsTest.REAL_PACE;
import static com.lantaza.LoadTest.between;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brokenmod.BrokenMod;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The client commands under /lantaza, and the mod manager screen that `/lantaza mods` opens.
 */
class ClientCommandsTest {

    /** Each test subcommand throws on its own thread, and LantaZa's crash handler catches it. */
    @Test
    void eachTestCrashIsCaught() throws Exception {
        // The crash command announces a one second delay, so it is followed by 30 ticks and the
        // others by 20, giving each thread time to throw.
        String out = Game.fresh("test-crashes").play(REAL_PACE, "/lantaza test crash", "tick 30",
                "/lantaza test npe", "tick 20", "/lantaza test oom", "tick 20", "/lantaza test stackoverflow", "tick 20");

        String crash = between(out, "> /lantaza test crash", "> /lantaza test npe");
        assertTrue(crash.contains("[CHAT] Triggering test crash in 1 second..."), crash);
        // For the crash and OOM cases the message after the thread name is checked too; the NPE
        // and stack overflow checks match the thread name only.
        assertTrue(crash.contains("Caught critical error in thread LantaZa-TestCrash: LantaZa Test Crash"), crash);
        String npe = between(out, "> /lantaza test npe", "> /lantaza test oom");
        assertTrue(npe.contains("Caught critical error in thread LantaZa-TestNPE"), npe);
        String oom = between(out, "> /lantaza test oom", "> /lantaza test stackoverflow");
        assertTrue(oom.contains("Caught critical error in thread LantaZa-TestOOM: LantaZa Test OOM"), oom);
        String overflow = between(out, "> /lantaza test stackoverflow", "> quit");
        // The failure message is cut to 3000 characters, since this section carries a stack
        // overflow's long output.
        assertTrue(overflow.contains("Caught critical error in thread LantaZa-TestStackOverflow"),
                overflow.substring(0, Math.min(overflow.length(), 3000)));
    }

    @Test
    void statusInfoAndModsCommands() throws Exception {
        Game game = Game.fresh("commands");
        // Jar names carry a version, while the commands below name mods by id.
        game.addMod("examplemod-2.1.jar", LoadTest.EXAMPLE_TOML);
        game.addMod("brokenmod-0.3.jar", BrokenMod.TOML, BrokenMod.class);

        String out = game.play("/lantaza status", "/lantaza info", "/lantaza mods disable examplemod",
                "/lantaza mods disable brokenmod", "/lantaza mods list disabled", "/lantaza mods enable examplemod");

        String status = between(out, "> /lantaza status", "> /lantaza info");
        // The Version line is expected to read 1.0.0.
        assertTrue(status.contains("[CHAT] LantaZa Status: Active and protecting!")
                && status.contains("[CHAT] Version: 1.0.0"), status);
        String info = between(out, "> /lantaza info", "> /lantaza mods");
        assertTrue(info.contains("[CHAT] === LantaZa Info ===")
                && info.contains("[CHAT] Use /lantaza test crash to test it!"), info);
        // Disabling replies with the mod id and asks for a restart.
        assertTrue(between(out, "> /lantaza mods disable examplemod", "> /lantaza mods disable brokenmod")
                .contains("[CHAT] Mod 'examplemod' disabled. Restart to apply."), out);
        String list = between(out, "> /lantaza mods list disabled", "> /lantaza mods enable");
        // Each disabled entry lists the mod id with its jar name in brackets.
        assertTrue(list.contains("[CHAT] === Disabled Mods ===")
                && list.contains("[CHAT]   - examplemod (examplemod-2.1.jar)")
                && list.contains("[CHAT]   - brokenmod (brokenmod-0.3.jar)"), list);
        assertTrue(between(out, "> /lantaza mods enable", "> quit")
                .contains("[CHAT] Mod 'examplemod' enabled. Restart to apply."), out);
        // Enabling moves examplemod's jar back to mods/, while brokenmod's stays only in
        // mods-disabled/.
        assertTrue(Files.exists(game.dir.resolve("mods/examplemod-2.1.jar")));
        assertTrue(Files.exists(game.dir.resolve("mods-disabled/brokenmod-0.3.jar")));
        assertFalse(Files.exists(game.dir.resolve("mods/brokenmod-0.3.jar")));
    }

    /** Nothing disabled yet, an unknown mod id, and an essential mod. */
    @Test
    void modsCommandsRefuseUnknownAndEssentialMods() throws Exception {
        // No mods are added, so the list starts empty and "nosuchmod" has no jar.
        String out = Game.fresh("commands-refused").play("/lantaza mods list disabled",
                "/lantaza mods disable nosuchmod", "/lantaza mods disable lantaza");

        assertTrue(between(out, "> /lantaza mods list disabled", "> /lantaza mods disable nosuchmod")
                .contains("[CHAT] No disabled mods found."), out);
        assertTrue(between(out, "> /lantaza mods disable nosuchmod", "> /lantaza mods disable lantaza")
                .contains("[CHAT] Failed: Could not find mod file for: nosuchmod"), out);
        // lantaza itself is essential and is refused by id.
        assertTrue(between(out, "> /lantaza mods disable lantaza", "> quit")
                .contains("[CHAT] Failed: Cannot disable essential mod: lantaza"), out);
    }

    @Test
    void modManagerScreenDisablesAndEnablesTheSelectedMod() throws Exception {
        Game game = Game.fresh("mod-manager");
        game.addMod("examplemod-2.1.jar", LoadTest.EXAMPLE_TOML);
        game.addMod("brokenmod-0.3.jar", BrokenMod.TOML, BrokenMod.class);
        // A one-element array lets the step lambda below record a value, since captured locals
        // must be effectively final.
        boolean[] movedOut = new boolean[1];

        // The lambda runs between the disable and enable clicks, recording whether the jar had
        // moved at that moment.
        String out = game.play(List.of(), "/lantaza mods", "click Example Mod", "click Disable Selected",
                (Game.Action) () -> movedOut[0] = Files.exists(game.dir.resolve("mods-disabled/examplemod-2.1.jar")),
                "click Example Mod", "click Enable Selected", "click Back");

        String opened = between(out, "> /lantaza mods", "> click Example Mod");
        assertTrue(opened.contains("[CHAT] Opening Mod Manager...") && opened.contains("== Screen: ModManagerScreen =="), opened);
        // The screen lists mods by display name, so both entries are clicked and checked by that
        // name.
        assertTrue(opened.contains("Broken Mod") && opened.contains("Example Mod"), opened);
        String disabled = between(out, "> click Disable Selected", "> click Example Mod");
        // After the disable click the screen marks the entry [DISABLED].
        assertTrue(disabled.contains("1 mod(s) disabled. Restart to apply.") && disabled.contains("[DISABLED]"), disabled);
        assertTrue(movedOut[0], out);
        String enabled = between(out, "> click Enable Selected", "> click Back");
        assertTrue(enabled.contains("1 mod(s) enabled. Restart to apply."), enabled);
        // After re-enabling, neither the disabled nor the pending disable marker may remain.
        assertFalse(enabled.contains("[DISABLED]") || enabled.contains("[PENDING DISABLE]"), enabled);
        assertTrue(Files.exists(game.dir.resolve("mods/examplemod-2.1.jar")));
        // Back returns to the title screen.
        assertTrue(between(out, "> click Back", "> quit").contains("== Screen: TitleScreen =="), out);
    }
}
