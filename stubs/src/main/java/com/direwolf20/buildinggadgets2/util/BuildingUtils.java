// Stand-in for Building Gadgets 2's BuildingUtils: queues builds/exchanges and counts inventory items.
package com.direwolf20.buildinggadgets2.util;

import com.direwolf20.buildinggadgets2.common.events.ServerBuildList;
import com.direwolf20.buildinggadgets2.common.events.ServerTickHandler;
import com.direwolf20.buildinggadgets2.util.datatypes.StatePos;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class BuildingUtils {
    /** Queues placing each state at lookingAt + its relative pos; returns the build's id. */
    public static UUID build(Level level, Player player, ArrayList<StatePos> blocks, BlockPos lookingAt, ItemStack gadget, boolean needItems) {
        return queue(level, player, blocks, lookingAt, gadget, needItems, false, false);
    }

    /** Queues replacing the existing blocks at lookingAt + each relative pos; returns the build's id. */
    public static UUID exchange(Level level, Player player, ArrayList<StatePos> blocks, BlockPos lookingAt, ItemStack gadget,
                                boolean needItems, boolean returnItems) {
        return queue(level, player, blocks, lookingAt, gadget, needItems, returnItems, true);
    }

    private static UUID queue(Level level, Player player, ArrayList<StatePos> blocks, BlockPos lookingAt, ItemStack gadget,
                              boolean needItems, boolean returnItems, boolean exchange) {
        ArrayList<StatePos> world = new ArrayList<>();
        for (StatePos sp : blocks) world.add(new StatePos(sp.state, sp.pos.m_121955_(lookingAt)));
        UUID id = UUID.randomUUID();
        ServerTickHandler.buildMap.put(id, new ServerBuildList(level, world, exchange, needItems, returnItems,
                player.m_20148_(), GadgetNBT.getBoundPos(gadget)));
        return id;
    }

    /** How many items like stack (same item and tag) the player's inventory and offhand hold. */
    public static int countItemStacks(Player player, ItemStack stack) {
        int count = 0;
        for (ItemStack s : slots(player)) if (ItemStack.isSameItemSameTags(s, stack)) count += s.getCount();
        return count;
    }

    /** Takes one item like stack from the player's inventory; false when there is none. */
    public static boolean takeOne(Player player, ItemStack stack) {
        for (ItemStack s : slots(player)) {
            if (!s.m_41619_() && ItemStack.isSameItemSameTags(s, stack)) { s.shrink(1); return true; }
        }
        return false;
    }

    /** The stacks of the main inventory, then the offhand's. */
    private static List<ItemStack> slots(Player player) {
        Inventory inv = player.m_150109_();
        List<ItemStack> all = new ArrayList<>(inv.f_35974_);
        all.addAll(inv.offhand);
        return all;
    }
}
