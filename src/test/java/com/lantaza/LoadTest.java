/*
 * These tests start a fresh Game in its own directory, add a second mod jar built from an inline
 * mods.toml, and play scripted input lines. They then check the returned console text, the files
 * the run left behind and the screens it printed. The helper between cuts the output into the part
 * produced by each typed line, and the other test classes import it.
 */
package com.lantaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * LantaZa starts beside a second mod, and its config screen leads to the dependencies.
 */
class LoadTest {
    /**
     * examplemod needs lantaza at 1.6 or later and optionally needs missinglib, which no jar in
     * the game provides; the dependency screen is expected to list the first as present and the
     * second as optional and MISSING.
     */
    static final String EXAMPLE_TOML = """
            modLoader="javafml"
            loaderVersion="[47,)"
            license="MIT"
            [[mods]]
            modId="examplemod"
            version="2.1"
            displayName="Example Mod"
            description="A second mod for the tests"
            [[dependencies.examplemod]]
            modId="lantaza"
            mandatory=true
            versionRange="[1.6,)"
            [[dependencies.examplemod]]
            modId="missinglib"
            mandatory=false
            versionRange="[1,)"
            """;

    @Test
    void startsWithASecondMod() throws Exception {
        Game game = Game.fresh("load");
        game.addMod("examplemod-2.1.jar", EXAMPLE_TOML);

        String out = game.play();

        // Four ids in load order: the game's two, LantaZa, then the added jar.
        assertTrue(out.contains("Loaded 4 mods: [minecraft, forge, lantaza, examplemod]"), out);
        assertTrue(game.read("config/lantaza-client.toml").contains("enableCrashRecovery = true"));
        // The game directory is fresh, so exactly one session_*.log must exist; try-with-resources
        // closes the directory stream.
        try (Stream<Path> logs = Files.list(game.dir.resolve("logs/lantaza_sessions"))) {
            List<Path> sessions = logs.filter(p -> p.getFileName().toString().matches("session_.*\\.log")).toList();
            assertEquals(1, sessions.size());
            String log = Files.readString(sessions.get(0));
            assertTrue(log.contains("LantaZa session started") && log.contains("Session Ended"), log);
        }
        // If the title screen header is absent, indexOf gives -1 and substring throws, which fails
        // the test.
        String title = out.substring(out.indexOf("== Screen: TitleScreen =="));
        assertTrue(title.contains("[LantaZa Settings]") && title.contains("[Mod List]"), title);
    }

    @Test
    void configScreenLeadsToTheDependenciesAndBack() throws Exception {
        Game game = Game.fresh("dependencies");
        game.addMod("examplemod-2.1.jar", EXAMPLE_TOML);

        // Opens LantaZa's settings, goes on to the dependency list, returns to the config screen,
        // then closes it back to the title.
        String out = game.play("click LantaZa Settings", "click Mod Dependencies", "click Back", "click Done");

        String dependencies = between(out, "> click Mod Dependencies", "> click Back");
        assertTrue(dependencies.contains("== Screen: ModDependenciesScreen =="), dependencies);
        assertTrue(dependencies.contains("Example Mod (examplemod)"), dependencies);
        // The lantaza row must be listed without the MISSING mark, since LantaZa itself is loaded.
        assertTrue(dependencies.contains("- lantaza [1.6,)") && !dependencies.contains("- lantaza [1.6,) MISSING"), dependencies);
        assertTrue(dependencies.contains("- missinglib [1,) (optional) MISSING"), dependencies);
        assertTrue(between(out, "> click Back", "> click Done").contains("== Screen: ModConfigScreen =="));
        assertTrue(between(out, "> click Done", "> quit").contains("== Screen: TitleScreen =="));
    }

    /** The part of the output from one typed line to the next. */
    static String between(String out, String from, String to) {
        // Takes the first occurrence of from, so a line typed twice is matched at its first use.
        int start = out.indexOf(from);
        // The search for to begins after from, so the slice holds from but not to; if either is
        // missing, substring throws.
        return out.substring(start, out.indexOf(to, start + from.length()));
    }
}
