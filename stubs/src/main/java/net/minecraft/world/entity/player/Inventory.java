// Stand-in for Minecraft 1.20.1's Inventory: 36 main slots (0-8 hotbar), one offhand slot, a selected hotbar slot.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    private static final int MAX_STACK = 64;

    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_); // items
    public final NonNullList<ItemStack> offhand = NonNullList.m_122780_(1, ItemStack.f_41583_);
    public int selected;

    public ItemStack getSelected() {
        return selected >= 0 && selected < 9 ? f_35974_.get(selected) : ItemStack.f_41583_;
    }

    // Merges into matching stacks, then fills empty slots; the given stack shrinks by what went in.
    // True when all of it fit.
    public boolean add(ItemStack stack) {
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack slot = f_35974_.get(i);
            if (!slot.m_41619_() && ItemStack.isSameItemSameTags(slot, stack)) {
                int moved = Math.min(stack.getCount(), MAX_STACK - slot.getCount());
                if (moved > 0) {
                    slot.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                ItemStack part = stack.m_41777_();
                part.m_41764_(Math.min(stack.getCount(), MAX_STACK));
                f_35974_.set(i, part);
                stack.shrink(part.getCount());
            }
        }
        return stack.m_41619_();
    }
}
