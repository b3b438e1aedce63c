package net.minecraft.client;

/**
 * Stand-in for Minecraft's ParticleStatus.
 */
public enum ParticleStatus {
    ALL,
    DECREASED,
    MINIMAL;

    public int m_35965_() {
        return ordinal();
    }
}
