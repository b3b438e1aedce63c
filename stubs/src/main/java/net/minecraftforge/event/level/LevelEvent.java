package net.minecraftforge.event.level;

import net.minecraftforge.eventbus.api.Event;

/**
 * Stand-in for Forge's LevelEvent.
 */
public class LevelEvent extends Event {
    /**
     * The level is any Object here; Forge types it LevelAccessor.
     */
    private final Object level;

    protected LevelEvent(Object level) {
        this.level = level;
    }

    public Object getLevel() {
        return level;
    }

    /** A level was loaded. */
    public static class Load extends LevelEvent {
        public Load(Object level) {
            super(level);
        }
    }

    /** A level was unloaded. */
    public static class Unload extends LevelEvent {
        public Unload(Object level) {
            super(level);
        }
    }
}
