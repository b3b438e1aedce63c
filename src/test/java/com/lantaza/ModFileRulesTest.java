/*
 * Builds a game with examplemod in mods/ and five files in mods-disabled/, then types /lantaza
 * mods commands. It checks the chat reply to each command and the sorted listing of both
 * directories after the run. The second test shows that an id must match the mod's whole id: a
 * longer id or a shorter part of one moves nothing.
 */
package com.lantaza;

import static com.lantaza.LoadTest.between;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * The file rules under `/lantaza mods disable|enable|list disabled`: mod ids read from jar names, and the moves
 * refused or made between mods/ and mods-disabled/.
 */
class ModFileRulesTest {

    /** Old jars of other mods put aside by the player, each name in another common form. */
    private static Game gameWithPutAsideJars(String name) throws Exception {
        Game game = Game.fresh(name);
        game.addMod("examplemod-2.1.jar", LoadTest.EXAMPLE_TOML);
        Path disabled = Files.createDirectories(game.dir.resolve("mods-disabled"));
        // Five names: a jar with game, loader and version parts, one with an underscore and a
        // plus, one with an mc-version suffix, one ending in .jar.disabled, and a text file; the
        // expected ids are jei, some_mod, cool_mod and old_mod, and notes.txt is not listed.
        for (String file : List.of("jei-1.20.1-forge-15.2.0.jar", "Some_Mod+1.0.jar", "Cool-Mod-mc1.20.jar",
                "old-mod.jar.disabled", "notes.txt")) {
            Files.writeString(disabled.resolve(file), "put aside");
        }
        return game;
    }

    @Test
    void modIdsFromJarNamesAndTheMovesRefusedOrMade() throws Exception {
        Game game = gameWithPutAsideJars("mod-files");

        String out = game.play("/lantaza mods list disabled", "/lantaza mods disable Forge", "/lantaza mods disable jei",
                "/lantaza mods enable examplemod", "/lantaza mods enable old_mod", "/lantaza mods enable some_mod",
                "/lantaza mods list disabled");

        String list = between(out, "> /lantaza mods list disabled", "> /lantaza mods disable Forge");
        for (String line : List.of("- jei (jei-1.20.1-forge-15.2.0.jar)", "- some_mod (Some_Mod+1.0.jar)",
                "- cool_mod (Cool-Mod-mc1.20.jar)", "- old_mod (old-mod.jar.disabled)")) {
            // Each row is prefixed by the chat tag and three spaces.
            assertTrue(list.contains("[CHAT]   " + line), list);
        }
        assertFalse(list.contains("notes"), list);
        // Forge, typed with a capital F, is refused as an essential mod.
        assertTrue(between(out, "> /lantaza mods disable Forge", "> /lantaza mods disable jei")
                .contains("[CHAT] Failed: Cannot disable essential mod: Forge"), out);
        assertTrue(between(out, "> /lantaza mods disable jei", "> /lantaza mods enable examplemod")
                .contains("[CHAT] Failed: Mod is already disabled: jei"), out);
        assertTrue(between(out, "> /lantaza mods enable examplemod", "> /lantaza mods enable old_mod")
                .contains("[CHAT] Failed: Mod is not disabled: examplemod"), out);
        assertTrue(between(out, "> /lantaza mods enable old_mod", "> /lantaza mods enable some_mod")
                .contains("[CHAT] Mod 'old_mod' enabled. Restart to apply."), out);
        String after = between(out, "> /lantaza mods enable some_mod", "> quit");
        assertTrue(after.contains("[CHAT] Mod 'some_mod' enabled. Restart to apply."), after);
        // The second listing shows neither mod enabled here.
        assertFalse(after.contains("some_mod (") || after.contains("old_mod ("), after);
        // old-mod.jar.disabled returns as old-mod.jar, while Some_Mod+1.0.jar keeps its name;
        // Cool-Mod and jei stay put.
        assertEquals(List.of("Some_Mod+1.0.jar", "examplemod-2.1.jar", "old-mod.jar"), names(game.dir.resolve("mods")));
        assertEquals(List.of("Cool-Mod-mc1.20.jar", "jei-1.20.1-forge-15.2.0.jar", "notes.txt"),
                names(game.dir.resolve("mods-disabled")));
    }

    /** An id that only holds, or is only part of, another mod's id moves no jar. */
    @Test
    void partOfAnIdMovesNoJar() throws Exception {
        Game game = gameWithPutAsideJars("mod-files-part");

        // examplemodaddon holds examplemod and cool is only part of cool_mod, so both commands
        // fail.
        String out = game.play("/lantaza mods disable examplemodaddon", "/lantaza mods enable cool");

        assertTrue(between(out, "> /lantaza mods disable examplemodaddon", "> /lantaza mods enable cool")
                .contains("[CHAT] Failed: Could not find mod file for: examplemodaddon"), out);
        assertTrue(between(out, "> /lantaza mods enable cool", "> quit")
                .contains("[CHAT] Failed: Could not find disabled mod: cool"), out);
        // mods/ still holds only the original jar, so neither failed command moved a file.
        assertEquals(List.of("examplemod-2.1.jar"), names(game.dir.resolve("mods")));
    }

    private static List<String> names(Path dir) throws Exception {
        // Files.list gives no fixed order, so the names are sorted before they are compared;
        // try-with-resources closes the stream.
        try (Stream<Path> files = Files.list(dir)) {
            return files.map(p -> p.getFileName().toString()).sorted().toList();
        }
    }
}
