package net.minecraftforge.fml.loading.moddiscovery;

import java.util.List;

import net.minecraftforge.forgespi.language.IModInfo;

/**
 * Stand-in for Forge's ModInfo: one [[mods]] entry of a mods.toml, with its [[dependencies]].
 */
public record ModInfo(String getModId, String getDisplayName, String getDescription, String getVersion,
        List<Dependency> getDependencies) implements IModInfo {

    @Override
    public String getNamespace() {
        return getModId;
    }

    /** One [[dependencies.modid]] entry. */
    public record Dependency(String getModId, String getVersionRange, boolean isMandatory) implements ModVersion {}
}
