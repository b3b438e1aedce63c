package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * Stand-in for Minecraft's LocalPlayer: the player; messages to it go to the chat.
 */
public class LocalPlayer extends Entity {
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, double x, double y, double z) {
        super(EntityType.PLAYER, x, y, z);
        this.minecraft = minecraft;
    }

    /** Shows a message in the chat, or above the hotbar when actionBar. */
    public void m_5661_(Component message, boolean actionBar) {
        minecraft.addChat((actionBar ? "[action bar] " : "") + message.getString());
    }

    public void m_213846_(Component message) {
        minecraft.addChat(message.getString());
    }
}
