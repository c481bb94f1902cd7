// Stand-in for Building Gadgets 2's GadgetNBT: gadget settings kept on the stack's tag.
package com.direwolf20.buildinggadgets2.util;

import com.direwolf20.buildinggadgets2.common.items.BaseGadget;
import com.direwolf20.buildinggadgets2.util.modes.BaseMode;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class GadgetNBT {
    /** Means "no anchor". */
    public static final BlockPos nullPos = new BlockPos(-999, -999, -999);

    private static CompoundTag tag(ItemStack stack) {
        return stack.getOrCreateTag();
    }

    /** The gadget's UUID, created and stored on first use. */
    public static UUID getUUID(ItemStack stack) {
        CompoundTag tag = tag(stack);
        if (!tag.m_128441_("uuid")) tag.m_128362_("uuid", UUID.randomUUID());
        return tag.m_128342_("uuid");
    }

    public static BlockState getGadgetBlockState(ItemStack stack) {
        CompoundTag tag = tag(stack);
        return tag.m_128441_("blockstate") ? NbtUtils.readBlockState(tag.m_128469_("blockstate")) : Blocks.f_50016_.m_49966_();
    }

    public static void setGadgetBlockState(ItemStack stack, BlockState state) {
        tag(stack).m_128365_("blockstate", NbtUtils.m_129202_(state));
    }

    /** The stored mode, else the gadget's default mode; null when neither resolves. */
    public static BaseMode getMode(ItemStack stack) {
        CompoundTag tag = tag(stack);
        if (tag.m_128441_("mode")) return BaseMode.byId(tag.m_128461_("mode"));
        return stack.m_41720_() instanceof BaseGadget gadget ? BaseMode.byId(gadget.defaultModeId()) : null;
    }

    /** modeId like "buildinggadgets2:paste". */
    public static void setMode(ItemStack stack, String modeId) {
        tag(stack).m_128359_("mode", modeId);
    }

    public static DimBlockPos getBoundPos(ItemStack stack) {
        CompoundTag tag = tag(stack);
        return tag.m_128441_("bound") ? new DimBlockPos(tag.m_128469_("bound")) : null;
    }

    public static void setBoundPos(ItemStack stack, DimBlockPos pos) {
        tag(stack).m_128365_("bound", pos.toNBT());
    }

    public static BlockPos getAnchorPos(ItemStack stack) {
        CompoundTag tag = tag(stack);
        return tag.m_128441_("anchor") ? NbtUtils.m_129239_(tag.m_128469_("anchor")) : nullPos;
    }

    public static Direction getAnchorSide(ItemStack stack) {
        CompoundTag tag = tag(stack);
        return tag.m_128441_("anchor_side") ? Direction.values()[tag.m_128451_("anchor_side")] : Direction.UP;
    }

    public static void setAnchorPos(ItemStack stack, BlockPos pos, Direction side) {
        tag(stack).m_128365_("anchor", NbtUtils.m_129224_(pos));
        tag(stack).m_128405_("anchor_side", side.ordinal());
    }

    public static void clearAnchorPos(ItemStack stack) {
        setAnchorPos(stack, nullPos, Direction.UP);
    }

    public static BlockPos getRelativePaste(ItemStack stack) {
        CompoundTag tag = tag(stack);
        return tag.m_128441_("relative_paste") ? NbtUtils.m_129239_(tag.m_128469_("relative_paste")) : BlockPos.f_121853_;
    }

    public static void setRelativePaste(ItemStack stack, BlockPos offset) {
        tag(stack).m_128365_("relative_paste", NbtUtils.m_129224_(offset));
    }

    public static boolean getPasteReplace(ItemStack stack) {
        return tag(stack).m_128471_("paste_replace");
    }

    public static void setPasteReplace(ItemStack stack, boolean replace) {
        tag(stack).m_128379_("paste_replace", replace);
    }
}
