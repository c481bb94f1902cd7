// Stand-in for Building Gadgets 2's exchanging gadget: swaps the blocks its mode selects for its block.
package com.direwolf20.buildinggadgets2.common.items;

import com.direwolf20.buildinggadgets2.util.BuildingUtils;
import com.direwolf20.buildinggadgets2.util.GadgetNBT;
import com.direwolf20.buildinggadgets2.util.GadgetUtils;
import com.direwolf20.buildinggadgets2.util.context.ItemActionContext;
import com.direwolf20.buildinggadgets2.util.datatypes.StatePos;
import com.direwolf20.buildinggadgets2.util.modes.BaseMode;
import java.util.ArrayList;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class GadgetExchanger extends BaseGadget {

    @Override
    public String defaultModeId() {
        return "buildinggadgets2:surface";
    }

    @Override
    InteractionResultHolder<ItemStack> onAction(ItemActionContext context) {
        ItemStack gadget = context.stack();
        BlockState state = GadgetNBT.getGadgetBlockState(gadget);
        BaseMode mode = GadgetNBT.getMode(gadget);
        if (state.m_60795_() || mode == null) return InteractionResultHolder.m_19098_(gadget);
        BlockPos pos = getHitPos(context);
        Direction side = pos.equals(context.pos()) ? context.hitResult().m_82434_() : GadgetNBT.getAnchorSide(gadget);
        ArrayList<StatePos> list = mode.collect(side, context.player(), pos, state);
        if (list.isEmpty()) return InteractionResultHolder.m_19098_(gadget);
        UUID buildId = BuildingUtils.exchange(context.level(), context.player(), list, pos, gadget, true, true);
        GadgetUtils.addToUndoList(context.level(), gadget, list, buildId);
        GadgetNBT.clearAnchorPos(gadget);
        return InteractionResultHolder.m_19098_(gadget);
    }
}
