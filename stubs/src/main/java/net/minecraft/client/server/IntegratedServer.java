package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fml.loading.MixinInjections;

/**
 * Stand-in for Minecraft's IntegratedServer: the singleplayer world's server, ticked with the client.
 */
public class IntegratedServer extends MinecraftServer {

    /** Starts the server: the mods register its commands. */
    public void initServer() {
        MixinInjections.run(IntegratedServer.class, "initServer", "HEAD");
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public void tickServer() {
        MixinInjections.run(IntegratedServer.class, "tickServer", "HEAD");
        tick();
    }
}
