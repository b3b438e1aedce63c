package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * Stand-in for Minecraft's IntegratedServer: the singleplayer world's server, ticked with the client.
 */
public class IntegratedServer extends MinecraftServer {

    /** Starts the server: the mods register its commands. */
    public void initServer() {
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public void tickServer() {
        tick();
    }
}
