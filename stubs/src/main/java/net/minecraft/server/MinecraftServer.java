package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;

/**
 * Stand-in for Minecraft's MinecraftServer: a tick count, a task queue run on its tick, and its commands.
 */
public abstract class MinecraftServer {
    protected final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final List<TickTask> tasks = new ArrayList<>();
    private int tickCount;

    public int m_129921_() {
        return tickCount;
    }

    /** Queues a task. */
    public void m_6937_(TickTask task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** One server tick: the count goes up and the tasks that are due run. */
    protected void tick() {
        tickCount++;
        List<TickTask> due = new ArrayList<>();
        synchronized (tasks) {
            tasks.removeIf(t -> t.m_136254_() <= tickCount && due.add(t));
        }
        due.forEach(TickTask::run);
    }
}
