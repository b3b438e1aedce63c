package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

/**
 * Stand-in for Forge's FMLEnvironment: this game is always the client.
 */
public class FMLEnvironment {
    /**
     * This stub is always CLIENT, while in Forge it is the side the game was launched on.
     */
    public static final Dist dist = Dist.CLIENT;
}
