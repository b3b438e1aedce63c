package net.minecraft;

import com.mojang.logging.LogUtils;

import java.io.File;

import org.slf4j.Logger;

/**
 * Stand-in for Minecraft's Util: opening a file only logs its path.
 */
public class Util {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final OS PLATFORM = new OS();

    public static OS m_137581_() {
        return PLATFORM;
    }

    /** The operating system. */
    public static class OS {
        public void m_137644_(File file) {
            LOGGER.info("Opening {}", file.getAbsolutePath());
        }
    }
}
