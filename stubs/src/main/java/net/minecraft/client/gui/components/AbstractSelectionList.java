/*
 * Rows sit f_93387_ apart, starting 4 below f_93390_ and shifted up by the scroll offset, and
 * drawing reaches only rows that overlap f_93390_ to f_93391_. Unlike Minecraft, no background or
 * scroll bar is drawn.
 */
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;

/**
 * Stand-in for Minecraft's AbstractSelectionList: rows of itemHeight from y0 to y1; a click selects the
 * row under it and reaches that entry.
 */
public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>>
        implements Renderable, GuiEventListener, NarratableEntry {
    protected final Minecraft f_93386_;
    protected int f_93388_;
    protected int f_93389_;
    protected int f_93390_;
    protected int f_93391_;
    protected final int f_93387_;
    private final List<E> entries = new ArrayList<>();
    private E selected;
    private double scrollAmount;

    public AbstractSelectionList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
        this.f_93386_ = minecraft;
        this.f_93388_ = width;
        this.f_93389_ = height;
        this.f_93390_ = y0;
        this.f_93391_ = y1;
        this.f_93387_ = itemHeight;
    }

    public List<E> m_6702_() {
        return entries;
    }

    protected int m_7085_(E entry) {
        entries.add(entry);
        return entries.size() - 1;
    }

    protected void m_93516_() {
        entries.clear();
        selected = null;
        scrollAmount = 0;
    }

    public void m_6987_(E entry) {
        this.selected = entry;
    }

    public E m_93511_() {
        return selected;
    }

    public int m_5759_() {
        return 220;
    }

    protected int m_5756_() {
        return f_93388_ / 2 + 124;
    }

    private int rowLeft() {
        return f_93388_ / 2 - m_5759_() / 2 + 2;
    }

    private int rowTop(int index) {
        return f_93390_ + 4 - (int) scrollAmount + index * f_93387_;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (int i = 0; i < entries.size(); i++) {
            int top = rowTop(i);
            if (top + f_93387_ > f_93390_ && top < f_93391_) {
                boolean over = m_5953_(mouseX, mouseY) && mouseY >= top && mouseY < top + f_93387_;
                entries.get(i).m_6311_(graphics, i, top, rowLeft(), m_5759_(), f_93387_ - 4, mouseX, mouseY, over,
                        partialTick);
            }
        }
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return mouseY >= f_93390_ && mouseY < f_93391_ && mouseX >= 0 && mouseX < f_93388_;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!m_5953_(mouseX, mouseY)) {
            return false;
        }
        // The row is picked from the height alone, so any x across the whole width hits it;
        // Minecraft also requires x to lie within the row and left of the scroll bar.
        int index = (int) Math.floor((mouseY - f_93390_ - 4 + scrollAmount) / f_93387_);
        if (index < 0 || index >= entries.size()) {
            return false;
        }
        E entry = entries.get(index);
        if (entry.m_6375_(mouseX, mouseY, button)) {
            m_6987_(entry);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int max = Math.max(0, entries.size() * f_93387_ + 4 - (f_93391_ - f_93390_ - 4));
        scrollAmount = Math.max(0, Math.min(max, scrollAmount - delta * f_93387_ / 2.0));
        return true;
    }

    /** One row. */
    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        public abstract void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height,
                int mouseX, int mouseY, boolean isMouseOver, float partialTick);
    }
}
