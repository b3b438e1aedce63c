package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's CycleButton (the mod only names the type).
 */
public class CycleButton<T> extends AbstractWidget {
    protected CycleButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }
}
