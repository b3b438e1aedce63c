package net.minecraftforge.fml.event.lifecycle;

import java.util.List;
import java.util.stream.Stream;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.InterModComms;

/**
 * Stand-in for Forge's InterModProcessEvent: a mod reads the IMC messages sent to it.
 */
public class InterModProcessEvent extends Event {
    private final List<InterModComms.IMCMessage> messages;

    public InterModProcessEvent(List<InterModComms.IMCMessage> messages) {
        this.messages = messages;
    }

    public Stream<InterModComms.IMCMessage> getIMCStream() {
        return messages.stream();
    }
}
