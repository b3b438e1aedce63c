/*
 * Unlike Minecraft's, checks no characters.
 */
package net.minecraft.resources;

/**
 * Stand-in for Minecraft's ResourceLocation.
 */
public record ResourceLocation(String namespace, String path) {
    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
