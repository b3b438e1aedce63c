package net.minecraftforge.client.event;

import net.minecraft.network.chat.Component;
import net.minecraftforge.eventbus.api.Event;

/**
 * Stand-in for Forge's ClientChatReceivedEvent: a chat line reached the client.
 */
public class ClientChatReceivedEvent extends Event {
    private final Component message;

    public ClientChatReceivedEvent(Component message) {
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }
}
