package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * Stand-in for Minecraft's ClientChunkCache: the loaded chunks.
 */
public class ClientChunkCache {
    private final List<ChunkAccess> chunks;

    public ClientChunkCache(List<ChunkAccess> chunks) {
        this.chunks = chunks;
    }

    public int m_8482_() {
        return chunks.size();
    }
}
