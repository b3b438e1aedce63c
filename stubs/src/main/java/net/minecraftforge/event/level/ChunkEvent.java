/*
 * Extends plain Event, not LevelEvent as in Forge, so no level.
 */
package net.minecraftforge.event.level;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraftforge.eventbus.api.Event;

/**
 * Stand-in for Forge's ChunkEvent.
 */
public class ChunkEvent extends Event {
    private final ChunkAccess chunk;

    protected ChunkEvent(ChunkAccess chunk) {
        this.chunk = chunk;
    }

    public ChunkAccess getChunk() {
        return chunk;
    }

    /** A chunk was loaded. */
    public static class Load extends ChunkEvent {
        public Load(ChunkAccess chunk) {
            super(chunk);
        }
    }

    /** A chunk was unloaded. */
    public static class Unload extends ChunkEvent {
        public Unload(ChunkAccess chunk) {
            super(chunk);
        }
    }
}
