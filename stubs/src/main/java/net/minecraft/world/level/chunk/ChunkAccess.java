package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

/**
 * Stand-in for Minecraft's ChunkAccess: a chunk at its position.
 */
public class ChunkAccess {
    private final ChunkPos pos;

    public ChunkAccess(ChunkPos pos) {
        this.pos = pos;
    }

    public ChunkPos m_7697_() {
        return pos;
    }
}
