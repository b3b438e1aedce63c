/*
 * Forge calls onRegisterCommands with each command-registration event, and it hands that event's
 * dispatcher to CrashTestCommand so /crashtest gets added.
 */
package com.lantaza.commands;

import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Command registrar for LantaZa commands
 */
@Mod.EventBusSubscriber
public class CommandRegistrar {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CrashTestCommand.register(event.getDispatcher());
    }
}
