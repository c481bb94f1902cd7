// Stand-in for Building Gadgets 2's GadgetUtils: block-to-item lookup and the per-gadget undo list.
package com.direwolf20.buildinggadgets2.util;

import com.direwolf20.buildinggadgets2.common.worlddata.BG2Data;
import com.direwolf20.buildinggadgets2.util.datatypes.StatePos;
import java.util.ArrayList;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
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

    /** Records buildId as the gadget's latest undoable action (server only). */
    public static void addToUndoList(Level level, ItemStack gadget, ArrayList<StatePos> list, UUID buildId) {
        if (level instanceof ServerLevel serverLevel && buildId != null) {
            BG2Data.get(serverLevel).addToUndoList(GadgetNBT.getUUID(gadget), buildId);
        }
    }
}
