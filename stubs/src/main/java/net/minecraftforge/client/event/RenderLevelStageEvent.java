package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/**
 * Stand-in for Forge's RenderLevelStageEvent (the renderer is not rebuilt, so it is never posted).
 */
public class RenderLevelStageEvent extends Event {
    private final Stage stage;

    public RenderLevelStageEvent(Stage stage) {
        this.stage = stage;
    }

    public Stage getStage() {
        return stage;
    }

    /** A stage of the world's rendering. */
    public static class Stage {
        public static final Stage AFTER_SKY = new Stage();
        public static final Stage AFTER_WEATHER = new Stage();
    }
}
