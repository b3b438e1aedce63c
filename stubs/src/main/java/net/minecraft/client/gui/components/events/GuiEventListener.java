package net.minecraft.client.gui.components.events;

/**
 * Stand-in for Minecraft's GuiEventListener: something on a screen that takes the mouse.
 */
public interface GuiEventListener {
    default boolean m_6375_(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    default boolean m_5953_(double mouseX, double mouseY) {
        return false;
    }
}
