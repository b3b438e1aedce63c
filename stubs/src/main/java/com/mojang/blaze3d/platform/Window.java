package com.mojang.blaze3d.platform;

/**
 * Stand-in for Mojang's Window: a 1920x1080 window at GUI scale 2 (a 960x540 GUI).
 */
public class Window {
    public static final int GUI_SCALE = 2;

    public int m_85441_() {
        return 1920;
    }

    public int m_85442_() {
        return 1080;
    }

    public boolean m_85440_() {
        return false;
    }

    public int m_85445_() {
        return m_85441_() / GUI_SCALE;
    }

    public int m_85446_() {
        return m_85442_() / GUI_SCALE;
    }
}
