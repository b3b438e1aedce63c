package com.lantaza;

import static com.lantaza.JoinedPartsTest.bareMod;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.ExampleMod;
import com.lantaza.features.QuickTeleportManager;
import com.lantaza.features.StackOverflowPreventer;
import com.lantaza.features.TickRateOptimizer;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The rules the background features judge by: which loaded mods conflict or are known, which ticks are slow, how deep
 * a guarded recursion may go; and how a saved teleport location reads.
 */
class FeatureRulesTest {

    /**
     * Each known pair is found once, whichever of the two loads first, and no other pair; known mods are checked,
     * with the rendering optimizers and the other crash handlers flagged.
     */
    @Test
    void conflictPairsAndCompatibilityOfTheLoadedMods() throws Exception {
        // The game directory is rebuilt from nothing, so only the mods added below are loaded.
        Game game = Game.fresh("conflict-pairs");
        game.addMod("examplemod-2.1.jar", LoadTest.EXAMPLE_TOML, ExampleMod.class);
        // These five bare mods are the five known mods counted below. Example Mod is not among
        // them.
        for (String mod : List.of("bettercrashes", "embeddium", "oculus", "optifine", "rubidium")) {
            game.addMod(mod + ".jar", bareMod(mod));
        }

        String out = game.play();

        // Each pair is expected once, with its two names in alphabetical order and the pairs
        // sorted, whatever order the jars load in.
        assertTrue(out.contains("conflicts [embeddium <-> optifine: Both are rendering optimizers - use only one,"
                + " embeddium <-> rubidium: Both are based on Sodium - use only one,"
                + " oculus <-> optifine: Shader incompatibility - use Oculus with Rubidium/Embeddium,"
                + " optifine <-> rubidium: Both are rendering optimizers - use only one]"), out);
        assertTrue(out.contains("Detected 4 potential mod conflicts"), out);
        assertTrue(out.contains("Checked 5 known mods, 5 fully compatible"), out);
        assertTrue(out.contains("[!] bettercrashes: BetterCrashes may conflict with LantaZa crash handling"), out);
        assertTrue(out.contains("[✗] CONFLICT: Multiple rendering optimizers detected!"), out);
        assertTrue(out.contains("[!] Multiple crash handlers detected."), out);
    }

    /** A tick over 50 ms is slow, one over 100 ms a lag spike; an end without a start is not a tick. */
    @Test
    void slowTicksAndLagSpikes() throws Exception {
        TickRateOptimizer.reset();
        try {
            // This end comes before any start, so it must not count: totalTicks stays at 3, not 4.
            TickRateOptimizer.onTickEnd();
            // 0 ms is a normal tick. 70 ms is slow only (over 50, not over 100). 130 ms is slow
            // and a lag spike, giving slowTicks 2 and lagSpikes 1.
            tick(0);
            tick(70);
            tick(130);

            Map<String, Object> stats = TickRateOptimizer.getStatistics();
            assertEquals(3L, stats.get("totalTicks"), stats.toString());
            assertEquals(2L, stats.get("slowTicks"), stats.toString());
            // lagSpikes comes back as an Integer while the other counts are Long, so the expected
            // value is 1, not 1L.
            assertEquals(1, stats.get("lagSpikes"), stats.toString());
            // Sleep waits at least the given time and can take longer, so only a lower bound
            // holds.
            assertTrue((Long) stats.get("maxTickTime") >= 130, stats.toString());
            assertEquals(1, TickRateOptimizer.getRecentLagSpikes(5).size());
        } finally {
            TickRateOptimizer.reset();
        }
    }

    /** A saved location reads as its name, description, place, dimension and save time (the export's line). */
    @Test
    void savedLocationReadsWithItsSaveTime() {
        String line = new QuickTeleportManager.TeleportLocation("home", 1, 64, -2, "minecraft:overworld", "base", 0L)
                .toString();

        // A save time of 0 is the epoch. Only the leading "19" of its year is checked, so the time
        // zone it is printed in does not matter.
        assertTrue(line.startsWith("[home] base at (1, 64, -2) in minecraft:overworld (saved: 19"), line);
    }

    /** Past 100 nested guarded calls the next one is refused, and so is a second one from the same frame. */
    @Test
    void guardedRecursionStaysWithinItsDepth() {
        StackOverflowPreventer.reset();
        dives = 0;
        try {
            dive();

            // One unguarded call plus 100 guarded levels. If the retry from the refused frame had
            // gone through, this would be 102.
            assertEquals(101, dives);
        } finally {
            StackOverflowPreventer.reset();
        }
    }

    /**
     * A static counter, since dive is reached through a method reference. The test zeroes it
     * first.
     */
    private static int dives;

    /** Goes one guarded level deeper; refused there, tries once more, as a second branch of the recursion would. */
    private static Integer dive() {
        // Keeps the test from overflowing the stack if the guard never refuses.
        if (++dives > 1000) {
            return 0;
        }
        // Dive itself always returns 0, so null here can only mean the guarded call was refused.
        if (StackOverflowPreventer.safeRecursiveCall("dive", FeatureRulesTest::dive, null) == null) {
            StackOverflowPreventer.safeRecursiveCall("dive", FeatureRulesTest::dive, null);
        }
        return 0;
    }

    private static void tick(long millis) throws InterruptedException {
        TickRateOptimizer.onTickStart();
        Thread.sleep(millis);
        TickRateOptimizer.onTickEnd();
    }
}
