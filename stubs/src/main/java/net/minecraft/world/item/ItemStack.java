// Stand-in for Minecraft 1.20.1's ItemStack: an item, a count and an optional NBT tag (no equals override).
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(Items.AIR, 0); // EMPTY

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item == null ? Items.AIR : item;
        this.count = count;
    }

    // isEmpty
    public boolean m_41619_() {
        return this == f_41583_ || item == Items.AIR || count <= 0;
    }

    // getItem: AIR when empty
    public Item m_41720_() {
        return m_41619_() ? Items.AIR : item;
    }

    public int getCount() { return m_41619_() ? 0 : count; }
    public void m_41764_(int count) { this.count = count; } // setCount
    public void grow(int n) { count += n; }
    public void shrink(int n) { count -= n; }

    public CompoundTag getTag() { return tag; }
    public void setTag(CompoundTag tag) { this.tag = tag; }

    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public static boolean isSameItemSameTags(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && Objects.equals(a.tag, b.tag);
    }

    // copy
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.copy();
        return copy;
    }

    // save: {id, Count (byte), tag}
    public CompoundTag m_41739_(CompoundTag out) {
        out.m_128359_("id", m_41720_().getId().toString());
        out.putByte("Count", (byte) count);
        if (tag != null) out.m_128365_("tag", tag.copy());
        return out;
    }

    // of: inverse of save; unknown or missing ids give EMPTY
    public static ItemStack m_41712_(CompoundTag in) {
        String id = in.m_128461_("id");
        if (id.isEmpty()) return f_41583_;
        Item item = Item.byId(new ResourceLocation(id));
        if (item == Items.AIR) return f_41583_;
        ItemStack stack = new ItemStack(item, in.getByte("Count"));
        if (in.m_128425_("tag", 10)) stack.tag = in.m_128469_("tag").copy();
        return stack;
    }

    // getHoverName: "oak_planks" -> "Oak Planks"
    public Component m_41786_() {
        // The name comes only from the item id's path, and the tag is never read, unlike
        // Minecraft's getHoverName, which returns a custom name stored in the tag when one is set
        // and otherwise the item's translated name.
        String path = m_41720_().getId().m_135815_();
        return Component.m_237113_(Arrays.stream(path.split("_"))
                .filter(w -> !w.isEmpty())
                .map(w -> Character.toUpperCase(w.charAt(0)) + w.substring(1))
                .collect(Collectors.joining(" ")));
    }
}
