package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;

import net.minecraftforge.forgespi.language.IModInfo;

/**
 * Stand-in for Forge's ModList: the mods the loader found.
 */
public class ModList {
    private static ModList instance;
    private final List<ModContainer> containers;

    ModList(List<ModContainer> containers) {
        this.containers = containers;
        instance = this;
    }

    public static ModList get() {
        return instance;
    }

    public List<IModInfo> getMods() {
        List<IModInfo> mods = new ArrayList<>();
        containers.forEach(c -> mods.add(c.getModInfo()));
        return mods;
    }

    public boolean isLoaded(String modId) {
        return getModContainerById(modId).isPresent();
    }

    public int size() {
        return containers.size();
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return containers.stream().filter(c -> c.getModId().equals(modId)).findFirst();
    }

    public void forEachModContainer(BiConsumer<String, ModContainer> consumer) {
        containers.forEach(c -> consumer.accept(c.getModId(), c));
    }

    List<ModContainer> containers() {
        return containers;
    }
}
