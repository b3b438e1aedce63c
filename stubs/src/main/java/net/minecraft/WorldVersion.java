package net.minecraft;

/**
 * Stand-in for Minecraft's WorldVersion.
 */
public interface WorldVersion {
    String m_132493_();
}
