// Stand-in for Minecraft 1.20.1's ListTag: an NBT list whose elements all have one type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte elementType; // 0 while empty

    public byte getElementType() { return elementType; }

    // getCompound(index): an empty compound when the index or type does not fit
    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    @Override public Tag get(int index) { return list.get(index); }
    @Override public int size() { return list.size(); }

    // Only adding is supported (AbstractList refuses set and remove); the first element fixes the type.
    @Override
    public void add(int index, Tag tag) {
        if (elementType == 0) elementType = tag.getId();
        else if (tag.getId() != elementType) throw new UnsupportedOperationException("Mixed tag types in list: " + tag.getId() + " vs " + elementType);
        list.add(index, tag);
    }

    @Override public byte getId() { return TAG_LIST; }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(elementType);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.add(t.copy());
        return copy;
    }
}
