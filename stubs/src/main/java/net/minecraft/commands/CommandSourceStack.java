/*
 * Feedback reaches the chat as plain text: broadcastToOps is ignored and failures lose Minecraft's
 * red colour.
 */
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/**
 * Stand-in for Minecraft's CommandSourceStack: who runs a command; its feedback goes to the chat.
 */
public class CommandSourceStack {
    private final Minecraft minecraft;
    private final MinecraftServer server;
    private final int permissionLevel;

    public CommandSourceStack(Minecraft minecraft, MinecraftServer server, int permissionLevel) {
        this.minecraft = minecraft;
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        minecraft.addChat(message.get().getString());
    }

    public void m_81352_(Component message) {
        minecraft.addChat(message.getString());
    }
}
