package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.server.packs.PackResources;

/**
 * Stand-in for Minecraft's resource manager: the packs in use.
 */
public class ResourceManager {
    private final List<PackResources> packs;

    public ResourceManager(List<PackResources> packs) {
        this.packs = packs;
    }

    public Stream<PackResources> m_7536_() {
        return packs.stream();
    }
}
