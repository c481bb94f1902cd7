// Stand-in for Building Gadgets 2's ItemStackKey: a map key for an item, optionally with its NBT.
package com.direwolf20.buildinggadgets2.util;

import java.util.Objects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemStackKey {
    private final Item item;
    private final CompoundTag tag;

    public ItemStackKey(ItemStack stack, boolean compareNBT) {
        this.item = stack.m_41720_();
        this.tag = compareNBT ? stack.getTag() : null;
    }

    /** A count-1 stack of this item (with the tag when NBT was compared). */
    public ItemStack getStack() {
        ItemStack stack = new ItemStack(item, 1);
        if (tag != null) stack.setTag(tag);
        return stack;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStackKey k && k.item == item && Objects.equals(k.tag, tag);
    }

    @Override
    public int hashCode() {
        return Objects.hash(item, tag);
    }
}
