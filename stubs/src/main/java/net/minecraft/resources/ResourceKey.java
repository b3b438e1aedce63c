package net.minecraft.resources;

/**
 * Stand-in for Minecraft's ResourceKey.
 */
public class ResourceKey<T> {
    /**
     * No registry name, unlike Minecraft's.
     */
    private final ResourceLocation location;

    public ResourceKey(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation m_135782_() {
        return location;
    }
}
