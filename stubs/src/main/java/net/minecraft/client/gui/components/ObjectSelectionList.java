// Stand-in for Minecraft 1.20.1's ObjectSelectionList: a selection list whose entries are plain objects.
package net.minecraft.client.gui.components;

public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractSelectionList<E> {
    public ObjectSelectionList(int width, int y0, int y1, int itemHeight) {
        super(width, y0, y1, itemHeight);
    }

    public abstract static class Entry<E extends Entry<E>> extends AbstractSelectionList.Entry<E> {
    }
}
