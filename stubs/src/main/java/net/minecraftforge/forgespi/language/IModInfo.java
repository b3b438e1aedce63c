package net.minecraftforge.forgespi.language;

import java.util.List;

/**
 * Stand-in for Forge's IModInfo: what a mod's mods.toml says of it.
 */
public interface IModInfo {
    String getModId();

    String getDisplayName();

    String getDescription();

    String getVersion();

    String getNamespace();

    List<? extends ModVersion> getDependencies();

    /** A dependency: the mod it needs, the versions it accepts, and whether it must be there. */
    interface ModVersion {
        String getModId();

        String getVersionRange();

        boolean isMandatory();
    }
}
