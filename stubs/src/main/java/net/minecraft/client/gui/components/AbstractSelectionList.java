// Stand-in for Minecraft 1.20.1's AbstractSelectionList: a vertical list of equal-height entries with a
// scroll amount clamped to the content (nothing selects entries here, so there is no selection).
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;

/**
 * Unlike Minecraft's list, this stub has no mouseClicked override, so every click gets the
 * interface default of false and no entry is selected; there is also no scrollbar.
 */
public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> implements GuiEventListener, Renderable {
    protected final int itemHeight;
    protected int width;
    protected int y0;
    protected int y1;
    protected int x0;
    private final List<E> children = new ArrayList<>();
    private double scrollAmount;

    // MC's also takes the client and the height (y1 - y0).
    public AbstractSelectionList(int width, int y0, int y1, int itemHeight) {
        this.width = width;
        this.y0 = y0;
        this.y1 = y1;
        this.itemHeight = itemHeight;
    }

    public final List<E> children() {
        return children;
    }

    protected int addEntry(E entry) {
        children.add(entry);
        return children.size() - 1;
    }

    protected void clearEntries() {
        children.clear();
        m_93410_(scrollAmount);
    }

    public void setLeftPos(int x0) {
        this.x0 = x0;
    }

    public int getRowWidth() {
        return 220;
    }

    public int getRowLeft() {
        return x0 + width / 2 - getRowWidth() / 2 + 2;
    }

    public int getMaxScroll() {
        return Math.max(0, children.size() * itemHeight - (y1 - y0 - 4));
    }

    /** getScrollAmount. */
    public double m_93517_() {
        return scrollAmount;
    }

    /** setScrollAmount, clamped to 0..getMaxScroll(). */
    public void m_93410_(double amount) {
        scrollAmount = Math.max(0, Math.min(amount, getMaxScroll()));
    }

    protected int getRowTop(int index) {
        return y0 + 4 - (int) scrollAmount + index * itemHeight;
    }

    protected E getEntryAtPosition(double mouseX, double mouseY) {
        int left = getRowLeft();
        if (mouseX < left || mouseX >= left + getRowWidth()) return null;
        int index = (int) Math.floor((mouseY - y0 - 4 + scrollAmount) / itemHeight);
        return mouseY >= y0 && mouseY < y1 && index >= 0 && index < children.size() ? children.get(index) : null;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Only a translucent black fill is drawn here, where Minecraft's list draws its textured
        // background and clips rows to the list area, so rows that cross y0 or y1 are drawn whole.
        graphics.m_280509_(x0, y0, x0 + width, y1, 0x80000000);
        E hovered = isMouseOver(mouseX, mouseY) ? getEntryAtPosition(mouseX, mouseY) : null;
        int left = getRowLeft();
        for (int i = 0; i < children.size(); i++) {
            int top = getRowTop(i);
            if (top + itemHeight - 4 < y0 || top > y1) continue;
            E entry = children.get(i);
            entry.render(graphics, i, top, left, getRowWidth(), itemHeight - 4, mouseX, mouseY, entry == hovered, partialTick);
        }
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseY >= y0 && mouseY < y1 && mouseX >= x0 && mouseX < x0 + width;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        m_93410_(scrollAmount - delta * itemHeight / 2.0);
        return true;
    }

    public abstract static class Entry<E extends Entry<E>> {
        /** Draws the entry in its row; width is the row width, height the item height less 4. */
        public abstract void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                                    int mouseX, int mouseY, boolean hovered, float partialTick);
    }
}
