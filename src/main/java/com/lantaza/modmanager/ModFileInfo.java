package com.lantaza.modmanager;

import java.nio.file.Path;

/**
 * Information about a mod jar file in the mods or mods-disabled folder.
 * Until set, the display name is the mod id and the version is "unknown".
 */
public class ModFileInfo {
    private String modId;
    private String displayName;
    private String version = "unknown";
    private Path filePath;
    private String fileName;
    private boolean disabled;

    public ModFileInfo(String modId, String fileName, Path filePath) {
        this.modId = modId;
        this.displayName = modId;
        this.fileName = fileName;
        this.filePath = filePath;
    }

    /**
     * Get the mod id
     */
    public String getModId() {
        return modId;
    }

    /**
     * Set the mod id
     */
    public void setModId(String modId) {
        this.modId = modId;
    }

    /**
     * Get the display name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Set the display name
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Get the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * Set the version
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Get the path of the jar file
     */
    public Path getFilePath() {
        return filePath;
    }

    /**
     * Set the path of the jar file
     */
    public void setFilePath(Path filePath) {
        this.filePath = filePath;
    }

    /**
     * Get the file name of the jar
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Set the file name of the jar
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Whether the jar is in the mods-disabled folder
     */
    public boolean isDisabled() {
        return disabled;
    }

    /**
     * Set whether the jar is disabled
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
