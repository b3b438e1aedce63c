package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Stand-in for Forge's InterModComms: messages between mods, sent while InterModEnqueueEvent runs.
 */
public class InterModComms {
    private static final List<IMCMessage> MESSAGES = new ArrayList<>();

    public record IMCMessage(String senderModId, String modId, String method, Supplier<?> messageSupplier) {}

    public static synchronized boolean sendTo(String modId, String method, Supplier<?> thing) {
        ModContainer sender = ModLoadingContext.get().getActiveContainer();
        MESSAGES.add(new IMCMessage(sender != null ? sender.getModId() : "minecraft", modId, method, thing));
        return true;
    }

    /** The loader hands each mod the messages sent to it. */
    static synchronized List<IMCMessage> takeMessagesFor(String modId) {
        List<IMCMessage> mine = new ArrayList<>();
        MESSAGES.removeIf(m -> m.modId().equals(modId) && mine.add(m));
        return mine;
    }
}
