/*
 * Checks what other mods get from LantaZa through two kinds of test. chat registers a
 * ClientEventHandler on the Forge event bus, sets two config values, posts chat events and reads
 * CrashHandler's static error history. It then unregisters the handler, restores both defaults and
 * clears the history, so later tests start from the same state. Game runs load ExampleMod's class
 * into a jar and read the IMC block and the API summary line it prints, while the last test drives
 * the API in this JVM.
 */
package com.lantaza;

import static com.lantaza.LoadTest.between;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.ExampleMod;
import com.lantaza.api.INoMoreCTDAPI;
import com.lantaza.api.NoMoreCTDAPI;
import com.lantaza.client.ClientEventHandler;
import com.lantaza.config.ModConfig;
import com.lantaza.crash.CrashHandler;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.Test;

/**
 * What other mods get from LantaZa: the chat errors it keeps, the IMC messages it takes, and its public API.
 * The error history and the API calls that need no game are checked in this JVM, the way the mod joins them.
 */
class ModApiTest {

    /** Posts chat lines to a ClientEventHandler on the event bus, as the game does, and returns the error history. */
    private static List<String> chat(boolean showNonCriticalErrors, int maxErrorMessages, String... lines) {
        // A new handler is registered for each call and removed in finally, so handlers from
        // earlier calls do not answer these events too.
        ClientEventHandler handler = new ClientEventHandler();
        MinecraftForge.EVENT_BUS.register(handler);
        try {
            ModConfig.SHOW_NON_CRITICAL_ERRORS.set(showNonCriticalErrors);
            ModConfig.MAX_ERROR_MESSAGES.set(maxErrorMessages);
            // The history is static and shared across tests, so it is cleared first and holds only
            // the lines posted here.
            CrashHandler.clearErrorHistory();
            for (String line : lines) {
                MinecraftForge.EVENT_BUS.post(new ClientChatReceivedEvent(Component.m_237113_(line)));
            }
            return CrashHandler.getErrorHistory();
        } finally {
            MinecraftForge.EVENT_BUS.unregister(handler);
            ModConfig.SHOW_NON_CRITICAL_ERRORS.set(ModConfig.SHOW_NON_CRITICAL_ERRORS.getDefault());
            ModConfig.MAX_ERROR_MESSAGES.set(ModConfig.MAX_ERROR_MESSAGES.getDefault());
            CrashHandler.clearErrorHistory();
        }
    }

    @Test
    void chatLinesThatMentionAnErrorAreKeptOnlyWhenAskedFor() {
        // With non-critical errors off, even error lines are dropped; with them on, both error
        // lines are kept and "hello there" is not.
        assertEquals(List.of(), chat(false, 10, "an error occurred", "NullPointerException in tick"));
        assertEquals(List.of("an error occurred", "NullPointerException in tick"),
                chat(true, 10, "an error occurred", "hello there", "NullPointerException in tick"));
    }

    @Test
    void errorHistoryKeepsOnlyTheLastMaxErrorMessages() {
        // With a limit of 2 and three errors, the oldest, "first error", is dropped and order is
        // kept.
        assertEquals(List.of("second error", "third error"), chat(true, 2, "first error", "second error", "third error"));
    }

    @Test
    void imcMessagesAreHandledAndAnUnknownOneIsLogged() throws Exception {
        Game game = Game.fresh("imc");
        game.addMod("examplemod-2.1.jar", LoadTest.EXAMPLE_TOML, ExampleMod.class);
        // A jar with only the id spark, so the IMC run holds another loaded mod besides examplemod
        // and LantaZa.
        game.addMod("spark.jar", JoinedPartsTest.bareMod("spark"));

        String out = game.play();

        String imc = between(out, "Processing Inter-Mod Communications...", "Finished processing Inter-Mod Communications");
        assertTrue(imc.contains("Registered crash handler from mod: examplemod"), imc);
        assertTrue(imc.contains("examplemod compatibility layer initialized")
                && imc.contains("Registered compatibility layer from mod: examplemod"), imc);
        // The run stays at the title screen, so the emergency save is refused as there is no
        // singleplayer world.
        assertTrue(imc.contains("Emergency save requested by mod: examplemod")
                && imc.contains("Cannot perform emergency save: not in singleplayer world"), imc);
        assertTrue(imc.contains("Mod examplemod is compatible with LantaZa"), imc);
        assertTrue(imc.contains("Unknown IMC method 'make_coffee' from mod examplemod"), imc);
        assertTrue(out.contains("== Screen: TitleScreen =="), out);
    }

    @Test
    void apiShowsItsVersionKnownIssuesFeatureFlagsAndSafeMode() throws Exception {
        Game game = Game.fresh("api");
        game.addMod("examplemod-2.1.jar", LoadTest.EXAMPLE_TOML, ExampleMod.class);

        String plain = game.play();
        // The second run in the same directory first turns on hot mod toggling and writes the safe
        // mode file, so only those two flags change between the summary lines.
        game.config("[hotswap]\nenableHotModToggle = true\n");
        Files.writeString(game.dir.resolve("config/lantaza_safemode.txt"), "enabled");
        String hotSafe = game.play();

        assertTrue(plain.contains("examplemod sees LantaZa API 1.0.0: conflicts [], safe mode false, hot reload false,"
                + " bettercrashes issues true"), plain);
        assertTrue(hotSafe.contains("examplemod sees LantaZa API 1.0.0: conflicts [], safe mode true, hot reload true,"
                + " bettercrashes issues true"), hotSafe);
    }

    @Test
    void unknownFeatureIsOffAndAnUnregisteredCrashHandlerNoLongerTakesCrashes() {
        // getAPI returns an Optional; orElseThrow fails the test if the API is not available.
        INoMoreCTDAPI api = NoMoreCTDAPI.getAPI().orElseThrow();
        assertFalse(api.isFeatureEnabled("make_coffee"));

        // A handler that returns true makes processCrash report the crash as taken; after
        // unregistering it, nothing takes the second crash and processCrash returns false.
        api.registerCrashHandler("apitest", (exception, context) -> true);
        assertTrue(NoMoreCTDAPI.getInstance().processCrash(new IllegalStateException("first"), "Render thread"));
        api.unregisterCrashHandler("apitest");
        assertFalse(NoMoreCTDAPI.getInstance().processCrash(new IllegalStateException("second"), "Render thread"));
    }
}
