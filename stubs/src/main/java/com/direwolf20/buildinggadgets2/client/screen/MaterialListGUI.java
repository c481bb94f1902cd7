// Stand-in for Building Gadgets 2's MaterialListGUI: the copy-paste gadget's required vs available items.
package com.direwolf20.buildinggadgets2.client.screen;

import com.direwolf20.buildinggadgets2.client.screen.widgets.ScrollingMaterialList;
import com.direwolf20.buildinggadgets2.common.worlddata.BG2Data;
import com.direwolf20.buildinggadgets2.util.BuildingUtils;
import com.direwolf20.buildinggadgets2.util.GadgetNBT;
import com.direwolf20.buildinggadgets2.util.GadgetUtils;
import com.direwolf20.buildinggadgets2.util.ItemStackKey;
import com.direwolf20.buildinggadgets2.util.datatypes.StatePos;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MaterialListGUI extends Screen {
    public static final int WINDOW_WIDTH = 240;
    private final ItemStack gadget;
    private final Map<ItemStackKey, Integer> required = new LinkedHashMap<>();
    private boolean sortByMissing;
    private ScrollingMaterialList scrollingList;
    private int left, top;

    public MaterialListGUI(ItemStack gadget) {
        super(Component.m_237113_("Material List"));
        this.gadget = gadget;
    }

    @Override
    public void m_7856_() {
        left = (f_96543_ - WINDOW_WIDTH) / 2;
        top = 16;
        countRequired();
        scrollingList = m_142416_(new ScrollingMaterialList(this, left + 4, top + 18, WINDOW_WIDTH - 8, getWindowBottomY() - 32 - top - 18));
        int buttonY = getWindowBottomY() - 26;
        m_142416_(Button.m_253074_(Component.m_237113_("Close"), b -> m_7379_()).m_252987_(0, buttonY, 50, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Sort"), b -> {
            sortByMissing = !sortByMissing;
            init(minecraft, f_96543_, f_96544_);
        }).m_252987_(0, buttonY, 50, 20).m_253136_());
        calculateButtonsWidthAndX();
    }

    /** Counts the items the gadget's copy list needs (the copy list is read from the integrated server). */
    private void countRequired() {
        required.clear();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        Player player = minecraft.f_91074_;
        // On a client joined to a remote server getCurrentServer gives null, so required stays
        // empty and the screen shows "Nothing to build".
        if (server == null || player == null) return;
        ArrayList<StatePos> list = BG2Data.get(server.m_129783_()).getCopyPasteList(GadgetNBT.getUUID(gadget), false);
        if (list == null) return;
        Map<ItemStackKey, Integer> counts = new LinkedHashMap<>();
        for (StatePos sp : list) {
            ItemStack item = GadgetUtils.getItemForBlock(sp.state, player.level(), BlockPos.f_121853_, player);
            if (!item.m_41619_()) counts.merge(new ItemStackKey(item, true), 1, Integer::sum);
        }
        Comparator<Map.Entry<ItemStackKey, Integer>> order = sortByMissing
                ? Comparator.comparingInt(e -> getAvailable(e.getKey()) - e.getValue())
                : Comparator.comparing(e -> e.getKey().getStack().m_41786_().getString());
        counts.entrySet().stream().sorted(order).forEach(e -> required.put(e.getKey(), e.getValue()));
    }

    public Map<ItemStackKey, Integer> getRequired() {
        return required;
    }

    /** How many of the item the player holds. */
    public int getAvailable(ItemStackKey key) {
        return minecraft.f_91074_ == null ? 0 : BuildingUtils.countItemStacks(minecraft.f_91074_, key.getStack());
    }

    public int getWindowBottomY() {
        return f_96544_ - 16;
    }

    /** Sizes every button of the screen to its text and lays them out in one centred row, 4 pixels apart. */
    private void calculateButtonsWidthAndX() {
        List<Button> buttons = new ArrayList<>();
        for (GuiEventListener child : children()) if (child instanceof Button b) buttons.add(b);
        int total = -4;
        for (Button b : buttons) {
            b.setWidth(Math.max(40, f_96547_.m_92895_(b.m_6035_().getString()) + 12));
            total += b.m_5711_() + 4;
        }
        int x = (f_96543_ - total) / 2;
        for (Button b : buttons) {
            b.setX(x);
            x += b.m_5711_() + 4;
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280509_(left, top, left + WINDOW_WIDTH, getWindowBottomY(), 0xFF3C3C3C);
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, top + 5, 0xFFFFFFFF);
        if (required.isEmpty()) graphics.m_280137_(f_96547_, "Nothing to build", f_96543_ / 2, top + 40, 0xFFAAAAAA);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
