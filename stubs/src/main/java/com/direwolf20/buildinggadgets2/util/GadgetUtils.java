// Stand-in for Building Gadgets 2's GadgetUtils: block-to-item lookup; undo is not modelled.
package com.direwolf20.buildinggadgets2.util;

import com.direwolf20.buildinggadgets2.util.datatypes.StatePos;
import java.util.ArrayList;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class GadgetUtils {
    /** The item that places this block (count 1), or EMPTY when it has none. */
    public static ItemStack getItemForBlock(BlockState state, Level level, BlockPos pos, Player player) {
        if (state.getBlock().asItem() == Items.AIR) return ItemStack.f_41583_;
        return new ItemStack(state.getBlock().asItem(), 1);
    }

    /** Records buildId for BG2's undo; nothing here undoes, so nothing is kept. */
    public static void addToUndoList(Level level, ItemStack gadget, ArrayList<StatePos> list, UUID buildId) {
    }
}
