/*
 * Registers /crashtest for sources that pass the level-2 permission check. When used, it announces
 * the test and queues a server tick task that deliberately throws the chosen error; if the
 * argument is omitted, the null case runs. The thrown error is caught in triggerTestCrash and
 * passed to CrashHandler's analyzeCrash and then handleCrash, so the test exercises that recovery
 * path rather than the command's own error reporting.
 */
package com.lantaza.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.lantaza.crash.CrashHandler;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;

/**
 * Test command to trigger various crash scenarios
 * Usage: /crashtest <type>
 */
public class CrashTestCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.m_82127_("crashtest")
                .requires(source -> source.m_6761_(2)) // Require op level 2
                .then(Commands.m_82129_("type", StringArgumentType.word())
                    .suggests((context, builder) -> {
                        builder.suggest("null");
                        builder.suggest("oom");
                        builder.suggest("stackoverflow");
                        builder.suggest("divide");
                        builder.suggest("array");
                        return builder.buildFuture();
                    })
                    .executes(context -> executeTest(context, StringArgumentType.getString(context, "type"))))
                .executes(context -> executeTest(context, "null"))
        );
    }

    private static int executeTest(CommandContext<CommandSourceStack> context, String type) {
        CommandSourceStack source = context.getSource();

        source.m_288197_(() ->
            Component.m_237113_("§c[LantaZa] §eStarting crash test: " + type),
            true
        );

        source.m_288197_(() ->
            Component.m_237113_("§7This will test the crash recovery system..."),
            false
        );

        // Schedule crash 20 ticks later to allow message to be sent
        MinecraftServer server = source.m_81377_();
        // The task is stamped with server.m_129921_() plus 20 and only queued here. executeTest
        // returns 1 at once, so the command reports success whatever the later task throws.
        server.m_6937_(new TickTask(server.m_129921_() + 20, () -> {
            triggerTestCrash(type);
        }));

        return 1;
    }

    private static void triggerTestCrash(String type) {
        try {
            // Lower-casing makes matching case-insensitive, so NULL and Divide select the same
            // branches as null and divide.
            switch (type.toLowerCase()) {
                case "null":
                    String nullString = null;
                    nullString.length(); // NullPointerException
                    break;

                case "oom":
                    System.err.println("[LantaZa] OOM test disabled for safety");
                    break;

                case "stackoverflow":
                    recursiveMethod(); // Will cause StackOverflowError
                    break;

                case "divide":
                    int result = 10 / 0; // ArithmeticException
                    break;

                case "array":
                    int[] array = new int[5];
                    int value = array[100]; // ArrayIndexOutOfBoundsException
                    break;

                default:
                    String defStr = null;
                    defStr.length(); // NullPointerException
                    break;
            }
        } catch (Exception | StackOverflowError e) {
            // Both calls receive the same throwable, and the current thread is the one running the
            // queued tick task.
            CrashHandler.analyzeCrash(e);
            CrashHandler.handleCrash(e, Thread.currentThread());
        }
    }

    private static void recursiveMethod() {
        recursiveMethod(); // Infinite recursion
    }
}
