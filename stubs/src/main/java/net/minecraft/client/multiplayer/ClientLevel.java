/*
 * The dimension is fixed at the overworld, and leaving calls the game's leaveWorld at once instead
 * of closing a connection as Minecraft does.
 */
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * Stand-in for Minecraft's ClientLevel: the world the client sees, its entities and loaded chunks.
 */
public class ClientLevel {
    private final Minecraft minecraft;
    private final List<Entity> entities;
    private final ClientChunkCache chunkSource;
    private final ResourceKey<ClientLevel> dimension = new ResourceKey<>(new ResourceLocation("minecraft", "overworld"));

    public ClientLevel(Minecraft minecraft, List<Entity> entities, List<ChunkAccess> chunks) {
        this.minecraft = minecraft;
        this.entities = entities;
        this.chunkSource = new ClientChunkCache(chunks);
    }

    public Iterable<Entity> m_104735_() {
        return entities;
    }

    public int m_104813_() {
        return entities.size();
    }

    public ClientChunkCache m_7726_() {
        return chunkSource;
    }

    public ResourceKey<ClientLevel> m_46472_() {
        return dimension;
    }

    /** Leaves the world. */
    public void m_7462_() {
        minecraft.leaveWorld();
    }
}
