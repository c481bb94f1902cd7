// Stand-in for Building Gadgets 2's exchanging gadget: swaps the blocks its mode selects for its block.
package com.direwolf20.buildinggadgets2.common.items;

import com.direwolf20.buildinggadgets2.util.context.ItemActionContext;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;

public class GadgetExchanger extends BaseGadget {

    @Override
    public String defaultModeId() {
        return "buildinggadgets2:surface";
    }

    @Override
    InteractionResultHolder<ItemStack> onAction(ItemActionContext context) {
        return buildOrExchange(context, true);
    }
}
