package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

/**
 * Stand-in for Forge's ModLoadingContext: points at the mod being loaded.
 */
public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private ModContainer active;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public ModContainer getActiveContainer() {
        return active;
    }

    void setActiveContainer(ModContainer container) {
        this.active = container;
    }

    /**
     * Stores the spec only; Forge also builds a ModConfig for it.
     */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        active.configs.put(type, spec);
    }
}
