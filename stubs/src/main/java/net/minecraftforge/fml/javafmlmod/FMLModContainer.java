package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.forgespi.language.IModInfo;

/**
 * Stand-in for Forge's FMLModContainer: holds a mod's instance and its own event bus.
 */
public class FMLModContainer extends ModContainer {
    private final IEventBus eventBus = BusBuilder.builder().build();
    private final Class<?> modClass;
    private Object modInstance;

    public FMLModContainer(IModInfo info, Class<?> modClass) {
        super(info);
        this.modClass = modClass;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    public Class<?> getModClass() {
        return modClass;
    }

    /** Constructs the mod's @Mod class. */
    public void constructMod() throws ReflectiveOperationException {
        // Construction is skipped when the class is null in this stub, whereas Forge's container
        // always loads its mod class by name first.
        if (modClass != null) {
            modInstance = modClass.getDeclaredConstructor().newInstance();
        }
    }

    public void postEvent(Event event) {
        eventBus.post(event);
    }
}
