// Stand-in for Building Gadgets 2's mod class: registers the three gadget items.
package com.direwolf20.buildinggadgets2;

import com.direwolf20.buildinggadgets2.common.items.GadgetBuilding;
import com.direwolf20.buildinggadgets2.common.items.GadgetCopyPaste;
import com.direwolf20.buildinggadgets2.common.items.GadgetExchanger;
import net.minecraft.world.item.Item;
import net.minecraftforge.fml.common.Mod;

@Mod(BuildingGadgets2.MODID)
public class BuildingGadgets2 {
    public static final String MODID = "buildinggadgets2";

    /**
     * The real mod registers its items through Forge deferred registers, not through static fields
     * of this class.
     */
    public static final GadgetBuilding GADGET_BUILDING = Item.register(MODID + ":gadget_building", new GadgetBuilding());
    public static final GadgetExchanger GADGET_EXCHANGING = Item.register(MODID + ":gadget_exchanging", new GadgetExchanger());
    public static final GadgetCopyPaste GADGET_COPY_PASTE = Item.register(MODID + ":gadget_copy_paste", new GadgetCopyPaste());
}
