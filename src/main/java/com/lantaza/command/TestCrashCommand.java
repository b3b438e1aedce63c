/*
 * Registers client commands under "lantaza" when Forge fires the client command registration
 * event. The "test" branch starts a short-lived named background thread that throws a chosen error
 * after a pause. "status" and "info" only print chat lines. "mods" opens a screen, and its
 * "disable", "enable" and "list disabled" children call ModManager. Every ModManager path calls
 * ModManager.initialize() first, so none depends on another having run.
 */
package com.lantaza.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.lantaza.LantaZa;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Command to test the crash handling functionality
 */
@Mod.EventBusSubscriber(modid = "lantaza", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class TestCrashCommand {

    /**
     * The class-level EventBusSubscriber annotation registers the class itself on the Forge bus,
     * so this handler has to stay static to be called.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterClientCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        
        // A single register call builds the whole tree: each then() nests a child under the node
        // before it, giving paths such as "lantaza test crash" and "lantaza mods list disabled".
        // "mods" has its own executes and also has children, so the bare "lantaza mods" runs the
        // screen action.
        dispatcher.register(Commands.m_82127_("lantaza")
            .then(Commands.m_82127_("test")
                .then(Commands.m_82127_("crash")
                    .executes(context -> {
                        // This chat line is sent before the thread starts, so the user sees it
                        // before the error is thrown.
                        context.getSource().m_288197_(
                            () -> Component.m_237113_("Triggering test crash in 1 second..."),
                            false
                        );
                        
                        // Trigger a test crash after a short delay
                        new Thread(() -> {
                            // The sleep runs on the new thread, not the command caller's thread.
                            // The executes lambda therefore returns at once, and the later throw
                            // escapes only this thread's run, where Java hands it to the uncaught
                            // exception handler.
                            try {
                                // If the sleep is interrupted, the exception is swallowed and the
                                // throw below simply happens sooner.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                // Ignore
                            }
                            
                            // This will trigger our crash handler
                            throw new RuntimeException("LantaZa Test Crash - This is intentional!");
                        }, "LantaZa-TestCrash").start();
                        
                        // Returns 1 as soon as the thread has been started. The result never
                        // reflects the crash that follows.
                        return 1;
                    }))
                .then(Commands.m_82127_("npe")
                    .executes(context -> {
                        context.getSource().m_288197_(
                            () -> Component.m_237113_("Triggering NullPointerException..."),
                            false
                        );
                        
                        // The NPE comes from the JVM dereferencing a null local rather than from
                        // an explicit throw. The top stack frame is still this lambda, and the
                        // delay is 500 ms instead of 1000.
                        new Thread(() -> {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                // Ignore
                            }
                            
                            // This will trigger NPE
                            String str = null;
                            // Calling length() on null throws NullPointerException. No return
                            // value is used.
                            str.length();
                        }, "LantaZa-TestNPE").start();
                        
                        return 1;
                    }))
                .then(Commands.m_82127_("oom")
                    .executes(context -> {
                        context.getSource().m_288197_(
                            () -> Component.m_237113_("Triggering OutOfMemoryError simulation..."),
                            false
                        );
                        
                        // The error is constructed and thrown directly, so no memory is really
                        // exhausted. Only the error type differs from the RuntimeException test.
                        new Thread(() -> {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                // Ignore
                            }
                            
                            // This will trigger an OOM error (but not fill memory)
                            throw new OutOfMemoryError("LantaZa Test OOM - This is simulated!");
                        }, "LantaZa-TestOOM").start();
                        
                        return 1;
                    }))
                .then(Commands.m_82127_("stackoverflow")
                    .executes(context -> {
                        context.getSource().m_288197_(
                            () -> Component.m_237113_("Triggering StackOverflowError..."),
                            false
                        );
                        
                        // The thread ends with StackOverflowError once causeStackOverflow has
                        // recursed past this thread's stack size. The exact depth depends on that
                        // size.
                        new Thread(() -> {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                // Ignore
                            }
                            
                            // This will trigger StackOverflow
                            causeStackOverflow();
                        }, "LantaZa-TestStackOverflow").start();
                        
                        return 1;
                    })))
            .then(Commands.m_82127_("status")
                .executes(context -> {
                    // The two status lines are sent as separate messages, so they appear in this
                    // order.
                    context.getSource().m_288197_(
                        () -> Component.m_237113_("LantaZa Status: Active and protecting!"),
                        false
                    );
                    context.getSource().m_288197_(
                        () -> Component.m_237113_("Version: 1.0.0"),
                        false
                    );
                    return 1;
                }))
            .then(Commands.m_82127_("info")
                .executes(context -> {
                    // Each call adds one chat line, and the five calls read as a paragraph only in
                    // this order.
                    context.getSource().m_288197_(
                        () -> Component.m_237113_("=== LantaZa Info ==="),
                        false
                    );
                    context.getSource().m_288197_(
                        () -> Component.m_237113_("This mod prevents crashes to desktop."),
                        false
                    );
                    context.getSource().m_288197_(
                        () -> Component.m_237113_("When a crash occurs, you'll see a crash screen"),
                        false
                    );
                    context.getSource().m_288197_(
                        () -> Component.m_237113_("with information about what went wrong."),
                        false
                    );
                    context.getSource().m_288197_(
                        () -> Component.m_237113_("Use /lantaza test crash to test it!"),
                        false
                    );
                    return 1;
                }))
            .then(Commands.m_82127_("mods")
                .executes(context -> {
                    // The feedback is sent right away. Opening the screen is deferred into the
                    // task handed to execute.
                    context.getSource().m_288197_(
                        () -> Component.m_237113_("Opening Mod Manager..."),
                        false
                    );
                    
                    // Open the mod manager screen
                    net.minecraft.client.Minecraft.m_91087_().execute(() -> {
                        // Initialization runs inside the deferred task, right before the screen is
                        // built, so the screen is created after ModManager has set up its state.
                        com.lantaza.modmanager.ModManager.initialize();
                        // The screen is constructed with null as its constructor argument.
                        net.minecraft.client.Minecraft.m_91087_().m_91152_(
                            new com.lantaza.gui.ModManagerScreen(null)
                        );
                    });
                    
                    // Returns 1 without waiting for the screen task to run.
                    return 1;
                })
                .then(Commands.m_82127_("disable")
                    .then(Commands.m_82129_("modid", StringArgumentType.word())
                        .executes(context -> {
                            // StringArgumentType.word() accepts only one unquoted word, so a mod
                            // id containing spaces cannot be passed here.
                            String modId = StringArgumentType.getString(context, "modid");
                            com.lantaza.modmanager.ModManager.initialize();
                            
                            // disableMod reports success or failure through a DisableResult rather
                            // than by throwing.
                            com.lantaza.modmanager.ModManager.DisableResult result = 
                                com.lantaza.modmanager.ModManager.disableMod(modId);
                            
                            // On success the user is told a restart is needed. Nothing here
                            // reloads mods immediately.
                            if (result.isSuccess()) {
                                context.getSource().m_288197_(
                                    () -> Component.m_237113_("Mod '" + modId + "' disabled. Restart to apply."),
                                    false
                                );
                            } else {
                                // Failures go through m_81352_ with the result's message, unlike
                                // the success path, which uses m_288197_.
                                context.getSource().m_81352_(
                                    Component.m_237113_("Failed: " + result.getMessage())
                                );
                            }
                            
                            // The command result mirrors the operation: 1 on success, 0 on
                            // failure.
                            return result.isSuccess() ? 1 : 0;
                        })))
                .then(Commands.m_82127_("enable")
                    .then(Commands.m_82129_("modid", StringArgumentType.word())
                        .executes(context -> {
                            // Parsing matches the disable branch, so the same one-word rule
                            // applies.
                            String modId = StringArgumentType.getString(context, "modid");
                            com.lantaza.modmanager.ModManager.initialize();
                            
                            // enableMod returns the same DisableResult type, so both branches
                            // handle results in the same way.
                            com.lantaza.modmanager.ModManager.DisableResult result = 
                                com.lantaza.modmanager.ModManager.enableMod(modId);
                            
                            if (result.isSuccess()) {
                                context.getSource().m_288197_(
                                    () -> Component.m_237113_("Mod '" + modId + "' enabled. Restart to apply."),
                                    false
                                );
                            } else {
                                context.getSource().m_81352_(
                                    Component.m_237113_("Failed: " + result.getMessage())
                                );
                            }
                            
                            // Returns 0 on failure, just as disable does, so callers can tell
                            // success from failure by the return value.
                            return result.isSuccess() ? 1 : 0;
                        })))
                .then(Commands.m_82127_("list")
                    .then(Commands.m_82127_("disabled")
                        .executes(context -> {
                            // Unlike disable and enable, this branch always returns 1, even when
                            // the list is empty.
                            com.lantaza.modmanager.ModManager.initialize();
                            java.util.List<com.lantaza.modmanager.ModFileInfo> disabled = 
                                com.lantaza.modmanager.ModManager.getDisabledMods();
                            
                            // An empty list prints a single line instead of a heading with no
                            // entries.
                            if (disabled.isEmpty()) {
                                context.getSource().m_288197_(
                                    () -> Component.m_237113_("No disabled mods found."),
                                    false
                                );
                            } else {
                                context.getSource().m_288197_(
                                    () -> Component.m_237113_("=== Disabled Mods ==="),
                                    false
                                );
                                // The enhanced-for variable is effectively final on each pass, so
                                // every message lambda captures its own mod rather than the last
                                // one.
                                for (com.lantaza.modmanager.ModFileInfo mod : disabled) {
                                    context.getSource().m_288197_(
                                        () -> Component.m_237113_("  - " + mod.getModId() + " (" + mod.getFileName() + ")"),
                                        false
                                    );
                                }
                            }
                            return 1;
                        }))))
        );
        
        // Logged once per registration event, after the whole tree is registered.
        LantaZa.LOGGER.info("LantaZa commands registered");
    }
    
    /**
     * Recursive method to cause StackOverflow
     */
    private static void causeStackOverflow() {
        // Has no base case, so each call adds a frame until the stack runs out.
        causeStackOverflow();
    }
}
