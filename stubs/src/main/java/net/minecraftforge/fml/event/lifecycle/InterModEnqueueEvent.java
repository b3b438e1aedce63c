package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

/**
 * Stand-in for Forge's InterModEnqueueEvent, posted on each mod's bus while the game starts.
 */
public class InterModEnqueueEvent extends Event {
}
