// Stand-in for AE2 15's AEItemKey: an item plus its tag, equal when both match.
package appeng.api.stacks;

import net.minecraft.world.item.ItemStack;

public final class AEItemKey extends AEKey {
    /** A private one-item copy; compared with ItemStack.isSameItemSameTags. */
    private final ItemStack stack;

    private AEItemKey(ItemStack stack) {
        this.stack = stack;
    }

    /** Null for a null or empty stack. */
    public static AEItemKey of(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return null;
        }
        ItemStack copy = stack.m_41777_();
        copy.m_41764_(1);
        return new AEItemKey(copy);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AEItemKey other && ItemStack.isSameItemSameTags(stack, other.stack);
    }

    @Override
    public int hashCode() {
        return stack.m_41720_().hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(stack.m_41720_().getId()) + (stack.getTag() != null ? stack.getTag().toString() : "");
    }
}
