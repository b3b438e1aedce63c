package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's TextureManager (the renderer is not rebuilt): the loaded textures by path.
 */
public class TextureManager {
    private final Map<String, Object> byPath = new HashMap<>();

    public TextureManager(int textures) {
        for (int i = 0; i < textures; i++) {
            // Each entry is a bare Object, not a texture loaded from a resource as in Minecraft's
            // manager.
            byPath.put("minecraft:textures/" + i + ".png", new Object());
        }
    }
}
