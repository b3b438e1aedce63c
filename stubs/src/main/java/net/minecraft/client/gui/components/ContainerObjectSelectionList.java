/*
 * A row hands a click to each child in turn until one takes it; unlike Minecraft, no child is made
 * focused, and narration does nothing.
 */
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;

/**
 * Stand-in for Minecraft's ContainerObjectSelectionList: rows that hold widgets of their own.
 */
public abstract class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>>
        extends AbstractSelectionList<E> {

    public ContainerObjectSelectionList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
        super(minecraft, width, height, y0, y1, itemHeight);
    }

    /** A row whose clicks go to its child widgets. */
    public abstract static class Entry<E extends Entry<E>> extends AbstractSelectionList.Entry<E> {
        public abstract List<? extends GuiEventListener> m_6702_();

        public abstract List<? extends NarratableEntry> m_142437_();

        public void m_168854_(NarrationElementOutput output) {
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            for (GuiEventListener child : m_6702_()) {
                if (child.m_6375_(mouseX, mouseY, button)) {
                    return true;
                }
            }
            return false;
        }
    }
}
