// Stand-in for Building Gadgets 2's EntryList: an ObjectSelectionList placed at a given rectangle.
package com.direwolf20.buildinggadgets2.client.screen.widgets;

import net.minecraft.client.gui.components.ObjectSelectionList;

public abstract class EntryList<E extends ObjectSelectionList.Entry<E>> extends ObjectSelectionList<E> {
    public EntryList(int left, int top, int width, int height, int slotHeight) {
        super(width, top, top + height, slotHeight);
        setLeftPos(left);
    }

    @Override
    public int getRowWidth() {
        return width - 8;
    }
}
