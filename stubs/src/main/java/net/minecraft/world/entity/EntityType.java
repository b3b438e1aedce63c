package net.minecraft.world.entity;

/**
 * Stand-in for Minecraft's EntityType: a name only.
 */
public class EntityType<T extends Entity> {
    /**
     * Only four types here, unlike Minecraft's many.
     */
    public static final EntityType<Entity> PLAYER = new EntityType<>("player");
    public static final EntityType<Entity> PIG = new EntityType<>("pig");
    public static final EntityType<Entity> COW = new EntityType<>("cow");
    public static final EntityType<Entity> ZOMBIE = new EntityType<>("zombie");

    private final String name;

    private EntityType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "entity.minecraft." + name;
    }
}
