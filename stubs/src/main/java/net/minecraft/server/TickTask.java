package net.minecraft.server;

/**
 * Stand-in for Minecraft's TickTask: a task the server runs once its tick count reaches the given tick.
 */
public class TickTask implements Runnable {
    private final int tick;
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) {
        this.tick = tick;
        this.runnable = runnable;
    }

    public int m_136254_() {
        return tick;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
