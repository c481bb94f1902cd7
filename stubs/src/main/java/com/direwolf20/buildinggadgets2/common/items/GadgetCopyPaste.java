// Stand-in for Building Gadgets 2's copy-paste gadget: in paste mode pastes its stored copy list.
package com.direwolf20.buildinggadgets2.common.items;

import com.direwolf20.buildinggadgets2.common.worlddata.BG2Data;
import com.direwolf20.buildinggadgets2.util.BuildingUtils;
import com.direwolf20.buildinggadgets2.util.GadgetNBT;
import com.direwolf20.buildinggadgets2.util.GadgetUtils;
import com.direwolf20.buildinggadgets2.util.context.ItemActionContext;
import com.direwolf20.buildinggadgets2.util.datatypes.StatePos;
import com.direwolf20.buildinggadgets2.util.modes.BaseMode;
import java.util.ArrayList;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;

public class GadgetCopyPaste extends BaseGadget {

    @Override
    public String defaultModeId() {
        return "buildinggadgets2:copy";
    }

    @Override
    InteractionResultHolder<ItemStack> onAction(ItemActionContext context) {
        ItemStack gadget = context.stack();
        BaseMode mode = GadgetNBT.getMode(gadget);
        // Copy mode: the host sets copy lists directly (BG2Data.setCopyPasteList), so nothing to do.
        if (mode == null || !"paste".equals(mode.getId().m_135815_())) return InteractionResultHolder.m_19098_(gadget);
        if (!(context.level() instanceof ServerLevel level)) return InteractionResultHolder.m_19098_(gadget);
        ArrayList<StatePos> list = BG2Data.get(level).getCopyPasteList(GadgetNBT.getUUID(gadget), false);
        if (list == null || list.isEmpty()) return InteractionResultHolder.m_19098_(gadget);
        BlockPos pastePos = getHitPos(context).m_7494_().m_121955_(GadgetNBT.getRelativePaste(gadget));
        UUID buildId = GadgetNBT.getPasteReplace(gadget)
                ? BuildingUtils.exchange(level, context.player(), list, pastePos, gadget, true, false)
                : BuildingUtils.build(level, context.player(), list, pastePos, gadget, true);
        GadgetUtils.addToUndoList(level, gadget, list, buildId);
        return InteractionResultHolder.m_19098_(gadget);
    }
}
