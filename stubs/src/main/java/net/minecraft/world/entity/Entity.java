package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's Entity: a type at a position.
 */
public class Entity {
    private final EntityType<?> type;
    private final UUID uuid = UUID.randomUUID();
    private Vec3 position;

    /**
     * Takes a position rather than a level, unlike Minecraft's Entity.
     */
    public Entity(EntityType<?> type, double x, double y, double z) {
        this.type = type;
        this.position = new Vec3(x, y, z);
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public Vec3 m_20182_() {
        return position;
    }

    public double m_20185_() {
        return position.f_82479_;
    }

    public double m_20186_() {
        return position.f_82480_;
    }

    public double m_20189_() {
        return position.f_82481_;
    }

    public UUID m_20148_() {
        return uuid;
    }
}
