package com.brokenmod;

import net.minecraft.client.Minecraft;
import net.minecraft.server.TickTask;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * A mod for the tests whose worker thread crashes when the chat says "boom", and whose server task crashes the
 * server's tick when it says "server boom".
 */
@Mod("brokenmod")
public class BrokenMod {
    public static final String TOML = """
            modLoader="javafml"
            loaderVersion="[47,)"
            license="MIT"
            [[mods]]
            modId="brokenmod"
            version="0.3"
            displayName="Broken Mod"
            """;

    public BrokenMod() {
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onChat(ClientChatReceivedEvent event) {
        if (event.getMessage().getString().equals("boom")) {
            // The exception escapes on a new thread named BrokenMod-Worker, so it reaches the
            // uncaught-exception handling; tests match that thread name and the frame of this
            // lambda inside onChat.
            new Thread(() -> {
                throw new IllegalStateException("brokenmod broke");
            }, "BrokenMod-Worker").start();
        }
        // The two checks are separate, not else-if, but only exact text matches, so "server boom"
        // never starts the worker thread and "boom" never queues the server task.
        if (event.getMessage().getString().equals("server boom")) {
            Minecraft.m_91087_().m_91092_().m_6937_(new TickTask(0, () -> {
                throw new IllegalStateException("brokenmod broke the server");
            }));
        }
    }
}
