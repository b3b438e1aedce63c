package net.minecraft.client;

/**
 * Stand-in for Minecraft's GraphicsStatus.
 */
public enum GraphicsStatus {
    FAST,
    FANCY,
    FABULOUS
}
