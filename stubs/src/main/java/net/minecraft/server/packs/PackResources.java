package net.minecraft.server.packs;

/**
 * Stand-in for Minecraft's PackResources: a resource pack by id.
 */
public record PackResources(String m_5542_) {}
