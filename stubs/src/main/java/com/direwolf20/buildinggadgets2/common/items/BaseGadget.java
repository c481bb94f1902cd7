// Stand-in for Building Gadgets 2's BaseGadget: a gadget item whose server-side use runs onAction.
package com.direwolf20.buildinggadgets2.common.items;

import com.direwolf20.buildinggadgets2.util.BuildingUtils;
import com.direwolf20.buildinggadgets2.util.GadgetNBT;
import com.direwolf20.buildinggadgets2.util.GadgetUtils;
import com.direwolf20.buildinggadgets2.util.VectorHelper;
import com.direwolf20.buildinggadgets2.util.context.ItemActionContext;
import com.direwolf20.buildinggadgets2.util.datatypes.StatePos;
import com.direwolf20.buildinggadgets2.util.modes.BaseMode;
import java.util.ArrayList;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public abstract class BaseGadget extends Item {

    /** Id of the mode used while none is stored on the stack. */
    public abstract String defaultModeId();

    abstract InteractionResultHolder<ItemStack> onAction(ItemActionContext context);

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level.m_5776_()) return InteractionResultHolder.m_19098_(stack);
        BlockHitResult hit = VectorHelper.getLookingAt(player, stack);
        boolean anchored = !GadgetNBT.getAnchorPos(stack).equals(GadgetNBT.nullPos);
        if (hit.m_6662_() == HitResult.Type.MISS && !anchored) return InteractionResultHolder.m_19098_(stack);
        return onAction(new ItemActionContext(hit.m_82425_(), hit, player, level, stack));
    }

    /** Building and exchanging: the gadget's block over its mode's positions from the hit face; the anchor is used once. */
    protected InteractionResultHolder<ItemStack> buildOrExchange(ItemActionContext context, boolean exchange) {
        ItemStack gadget = context.stack();
        BlockState state = GadgetNBT.getGadgetBlockState(gadget);
        BaseMode mode = GadgetNBT.getMode(gadget);
        if (state.m_60795_() || mode == null) return InteractionResultHolder.m_19098_(gadget);
        BlockPos pos = getHitPos(context);
        Direction side = pos.equals(context.pos()) ? context.hitResult().m_82434_() : GadgetNBT.getAnchorSide(gadget);
        ArrayList<StatePos> list = mode.collect(side, context.player(), pos, state);
        if (list.isEmpty()) return InteractionResultHolder.m_19098_(gadget);
        UUID buildId = exchange
                ? BuildingUtils.exchange(context.level(), context.player(), list, pos, gadget, true, true)
                : BuildingUtils.build(context.level(), context.player(), list, pos, gadget, true);
        GadgetUtils.addToUndoList(context.level(), gadget, list, buildId);
        GadgetNBT.clearAnchorPos(gadget);
        return InteractionResultHolder.m_19098_(gadget);
    }

    /** The held gadget: main hand, else offhand, else EMPTY. */
    public static ItemStack getGadget(Player player) {
        if (player.getMainHandItem().m_41720_() instanceof BaseGadget) return player.getMainHandItem();
        if (player.m_21206_().m_41720_() instanceof BaseGadget) return player.m_21206_();
        return ItemStack.f_41583_;
    }

    /** The anchor when one is set, else the clicked position. */
    public static BlockPos getHitPos(ItemActionContext context) {
        BlockPos anchor = GadgetNBT.getAnchorPos(context.stack());
        return anchor.equals(GadgetNBT.nullPos) ? context.pos() : anchor;
    }
}
