package net.minecraftforge.fml.config;

/**
 * Stand-in for Forge's ModConfig: only its config types.
 */
public class ModConfig {
    public enum Type {
        COMMON,
        CLIENT,
        SERVER
    }
}
