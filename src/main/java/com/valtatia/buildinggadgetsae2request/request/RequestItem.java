package com.valtatia.buildinggadgetsae2request.request;

import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.stacks.AEItemKey;

import java.util.concurrent.Future;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * One item to supply for a request.
 * {@link #amount} is the requested quantity; {@link #craftAmount} is the quantity to craft.
 * Stock/craft lookups use {@link #itemKey}.
 * {@link #status} and {@link #securedAmount} persist to NBT; the {@code transient} fields do not.
 */
public final class RequestItem {
    /** Stack shown for this item. */
    public final ItemStack displayStack;
    /** Key used for stock and crafting lookups. */
    public AEItemKey itemKey;
    /** Requested quantity. */
    public final long amount;
    /** Quantity to craft. */
    public final long craftAmount;
    /**
     * New items start as CALCULATING, which is not terminal.
     */
    public ItemStatus status = ItemStatus.CALCULATING;

    // ===== Transient state =====
    // save() writes only the stack, both amounts, securedAmount and status; every field marked
    // transient is back at its initial value after load.
    /** Pending crafting calculation. */
    public transient Future<ICraftingPlan> calculationFuture;
    /** Resolved crafting plan. */
    public transient ICraftingPlan resolvedPlan;
    public transient int submitAttempts = 0;
    /** Earliest tick for the next submit attempt. */
    public transient long nextSubmitAttemptTick = 0L;
    public transient int calculationAttempts = 0;
    public transient long nextCalculationRetryTick = 0L;
    /** Amount secured so far. */
    public long securedAmount = 0L;
    /** CPU assigned to this item. */
    public transient ICraftingCPU assignedCpu;
    /** Consecutive ticks with a reservation shortfall; 0 when none. */
    public transient int reservationShortfallTicks = 0;

    public RequestItem(ItemStack displayStack, AEItemKey itemKey, long amount, long craftAmount) {
        this.displayStack = displayStack;
        this.itemKey = itemKey;
        this.amount = amount;
        this.craftAmount = craftAmount;
    }

    public boolean isTerminal() {
        return status == ItemStatus.DONE
                || status == ItemStatus.EXCLUDED_NO_PATTERN
                || status == ItemStatus.EXCLUDED_INSUFFICIENT;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("stack", displayStack.m_41739_(new CompoundTag()));
        tag.m_128356_("amount", amount);
        tag.m_128356_("craftAmount", craftAmount);
        tag.m_128356_("securedAmount", securedAmount);
        tag.m_128359_("status", status.name());
        return tag;
    }

    public static RequestItem load(CompoundTag tag) {
        ItemStack stack = ItemStack.m_41712_(tag.m_128469_("stack"));
        // itemKey is not saved; it is rebuilt from the stored stack each time an item is loaded.
        AEItemKey key = AEItemKey.of(stack);
        long amount = tag.m_128454_("amount");
        long craftAmount = tag.m_128454_("craftAmount");
        RequestItem it = new RequestItem(stack, key, amount, craftAmount);
        it.securedAmount = tag.m_128454_("securedAmount");
        // An unknown status name loads as EXCLUDED_INSUFFICIENT, so the item counts as terminal
        // and is not worked on again.
        try {
            it.status = ItemStatus.valueOf(tag.m_128461_("status"));
        } catch (IllegalArgumentException e) {
            it.status = ItemStatus.EXCLUDED_INSUFFICIENT;
        }
        return it;
    }
}
