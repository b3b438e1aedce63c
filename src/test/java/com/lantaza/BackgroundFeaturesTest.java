/*
 * Tests run a fresh game through scripted steps and check its log, cut into sections at step
 * markers such as "> join". They cover the startup messages and the backup's copied files, the
 * tick-driven checks under a slow, texture-heavy setup, switched-off features, new-jar detection
 * on refresh, and chunks flagged after ten joins of the same world.
 */
package com.lantaza;

import static com.lantaza.JoinedPartsTest.bareMod;
import static com.lantaza.LoadTest.between;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * LantaZa's background features: each enabled one runs at start or on the client ticks and logs what it finds;
 * a disabled one stays silent.
 */
class BackgroundFeaturesTest {
    /** A slow game with many textures: the stand-in reports 10 FPS and 600 loaded textures. */
    private static final List<String> SLOW_GAME = List.of("-Dstandin.fps=10", "-Dstandin.textures=600");

    @Test
    void featuresLogWhatTheyFindAtStartAndOnTicks() throws Exception {
        Game game = Game.fresh("features");
        Files.createDirectories(game.dir.resolve("config"));
        // With lantaza-client.toml already in config/, this extra file makes the "2 files"
        // expected in the backup line.
        Files.writeString(game.dir.resolve("config/othermod-client.toml"), "speed = 3\n");

        // 199 ticks then one more: the low FPS warning must be absent from the first batch and
        // appear at tick 200.
        String out = game.play(SLOW_GAME, "join", "tick 199", "tick 1");

        // Everything before the join step is startup output.
        String start = out.substring(0, out.indexOf("> join"));
        assertTrue(start.contains("Startup Accelerator initialized in"), start);
        assertTrue(start.contains("World Loading Accelerator initialized successfully!"), start);
        assertTrue(start.contains("Resource Pack Accelerator initialized successfully!"), start);
        assertTrue(start.contains("Resource Pack Monitor initialized with 2 packs"), start);
        assertTrue(start.contains("Config backup created: 2 files in config/lantaza_backups/"), start);
        assertTrue(start.contains("Command history initialized with 0 entries"), start);
        assertTrue(start.contains("Quick teleport manager initialized with 0 locations"), start);
        // One backup folder is expected after a single start, so the first entry is taken.
        try (Stream<Path> backups = Files.list(game.dir.resolve("config/lantaza_backups"))) {
            Path backup = backups.findFirst().orElseThrow();
            assertEquals("speed = 3\n", Files.readString(backup.resolve("othermod-client.toml")));
            // The backup also holds LantaZa's own config, written before the backup ran.
            assertTrue(Files.readString(backup.resolve("lantaza-client.toml")).contains("enableConfigBackup = true"));
        }
        String firstTicks = between(out, "> tick 199", "> tick 1");
        assertTrue(firstTicks.contains("RenderOptimizer: Reduced render distance to 10"), firstTicks);
        assertTrue(firstTicks.contains("High texture count detected: 600 textures loaded"), firstTicks);
        assertTrue(firstTicks.contains("Activating FPS optimizations"), firstTicks);
        assertFalse(firstTicks.contains("Low FPS detected"), firstTicks);
        String tick200 = between(out, "> tick 1", "> quit");
        assertTrue(tick200.contains("Low FPS detected: 10"), tick200);
    }

    @Test
    void disabledFeaturesStaySilent() throws Exception {
        Game game = Game.fresh("features-off");
        // Three switches in three sections turn off the performance monitor, the texture optimizer
        // and config backup.
        game.config("[features]\nenablePerformanceMonitor = false\n"
                + "[optimization]\nenableTextureOptimizer = false\n[utility]\nenableConfigBackup = false\n");

        // 201 ticks passes the 200-tick mark at which the low FPS warning would otherwise appear.
        String out = game.play(SLOW_GAME, "join", "tick 201");

        assertFalse(out.contains("Config backup created"), out);
        // With backup off, not even the backup folder is created.
        assertFalse(Files.exists(game.dir.resolve("config/lantaza_backups")));
        String ticks = between(out, "> tick 201", "> quit");
        assertFalse(ticks.contains("Low FPS detected") || ticks.contains("High texture count"), ticks);
        // These two lines come from features the three switches do not cover, so they still
        // appear.
        assertTrue(ticks.contains("Activating FPS optimizations"), ticks);
        assertTrue(ticks.contains("RenderOptimizer: Reduced render distance to 10"), ticks);
    }

    /** A jar in mods/ at start is known, not new; one dropped in while the game runs is new at the next refresh. */
    @Test
    void onlyAJarAddedAfterStartIsNew() throws Exception {
        Game game = Game.fresh("new-mods");
        game.addMod("othermod.jar", bareMod("othermod"));

        // The cast makes the lambda a step of its own; it drops a second jar in after the mod list
        // has opened.
        String out = game.play(List.of(), "click Mod List",
                (Game.Action) () -> game.addMod("newmod.jar", bareMod("newmod")), "click Refresh");

        String before = out.substring(0, out.indexOf("> click Refresh"));
        // The jar present at start triggers neither message before the refresh.
        assertFalse(before.contains("New mod file detected") || before.contains("New mods:"), before);
        String after = between(out, "> click Refresh", "> quit");
        assertTrue(after.contains("New mod file detected: newmod.jar") && after.contains("New mods: 1"), after);
    }

    /** Each join loads the same 25 chunks around the player; the tenth load of a chunk is suspicious. */
    @Test
    void rejoiningTheWorldTenTimesFlagsItsChunks() throws Exception {
        List<String> lines = new ArrayList<>(List.of("join"));
        // Nine leave-and-rejoin rounds after the first join give ten joins in all.
        for (int i = 0; i < 9; i++) {
            lines.addAll(List.of("open pause", "click Save and Quit", "join"));
        }

        String out = Game.fresh("chunkloads").play(lines.toArray(String[]::new));

        // The last join marker starts the tenth join.
        int tenthJoin = out.lastIndexOf("> join");
        assertTrue(between(out, "> click Save and Quit", "> join").contains("World loaded in"), out);
        // No chunk may be flagged during the first nine joins.
        assertFalse(out.substring(0, tenthJoin).contains("has been loaded"), out);
        String tenth = out.substring(tenthJoin);
        assertTrue(tenth.contains("Chunk [0, 0] has been loaded 10 times - possible chunk loading issue!"), tenth);
        // With 25 chunks around the origin, [2, -2] is a corner of the 5 by 5 square from -2 to 2.
        assertTrue(tenth.contains("Chunk [2, -2] has been loaded 10 times"), tenth);
    }
}
