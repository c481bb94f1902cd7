// Stand-in for Building Gadgets 2's building gadget: builds its block over its mode's positions.
package com.direwolf20.buildinggadgets2.common.items;

import com.direwolf20.buildinggadgets2.util.context.ItemActionContext;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;

public class GadgetBuilding extends BaseGadget {

    @Override
    public String defaultModeId() {
        return "buildinggadgets2:vertical_row";
    }

    @Override
    InteractionResultHolder<ItemStack> onAction(ItemActionContext context) {
        return buildOrExchange(context, false);
    }
}
