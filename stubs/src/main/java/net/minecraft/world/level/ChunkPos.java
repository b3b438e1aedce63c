package net.minecraft.world.level;

/**
 * Stand-in for Minecraft's ChunkPos.
 */
public record ChunkPos(int x, int z) {
    @Override
    public String toString() {
        return "[" + x + ", " + z + "]";
    }
}
