package com.lantaza.mods;

import java.util.Objects;

/**
 * Information about a loaded mod, shown in the mod list. Two entries are equal when their mod ids are.
 */
public class ModInfoData {
    private final String modId;
    private final String displayName;
    private final String version;
    private final String description;
    private final boolean enabled;

    public ModInfoData(String modId, String displayName, String version, String description, boolean enabled) {
        this.modId = modId;
        this.displayName = displayName;
        this.version = version;
        this.description = description;
        this.enabled = enabled;
    }

    /**
     * Get the mod id
     */
    public String getModId() {
        return modId;
    }

    /**
     * Get the display name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Get the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * Get the description
     */
    public String getDescription() {
        return description;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ModInfoData)) {
            return false;
        }
        return Objects.equals(modId, ((ModInfoData) o).modId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(modId);
    }
}
