package net.minecraft;

/**
 * Stand-in for Minecraft's SharedConstants: the game's version.
 */
public class SharedConstants {
    private static final WorldVersion VERSION = () -> "1.20.1";

    public static WorldVersion m_183709_() {
        return VERSION;
    }
}
