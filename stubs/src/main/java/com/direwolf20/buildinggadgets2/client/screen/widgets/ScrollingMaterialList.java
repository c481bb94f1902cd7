// Stand-in for Building Gadgets 2's ScrollingMaterialList: the material list's rows of required vs available items.
package com.direwolf20.buildinggadgets2.client.screen.widgets;

import com.direwolf20.buildinggadgets2.client.screen.MaterialListGUI;
import com.direwolf20.buildinggadgets2.util.ItemStackKey;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.world.item.ItemStack;

public class ScrollingMaterialList extends EntryList<ScrollingMaterialList.Entry> {
    public static final int SLOT_HEIGHT = 22;
    private final MaterialListGUI gui;

    public ScrollingMaterialList(MaterialListGUI gui, int left, int top, int width, int height) {
        super(left, top, width, height, SLOT_HEIGHT);
        this.gui = gui;
        updateEntries();
    }

    /** Rebuilds one entry per required item from the GUI's counts. */
    private void updateEntries() {
        clearEntries();
        for (Map.Entry<ItemStackKey, Integer> e : gui.getRequired().entrySet()) {
            addEntry(new Entry(this, e.getKey().getStack(), e.getValue(), gui.getAvailable(e.getKey())));
        }
    }

    public static class Entry extends ObjectSelectionList.Entry<Entry> {
        private final ItemStack item;
        private final int required;
        private int available;
        private String amount;
        private int widthAmount;

        public Entry(ScrollingMaterialList parent, ItemStack item, int required, int available) {
            this.item = item;
            this.required = required;
            this.available = Math.min(available, required);
            this.amount = this.available + "/" + required;
            this.widthAmount = Minecraft.m_91087_().f_91062_.m_92895_(amount);
        }

        /** Icon and name on the left, "available/required" on the right: green when enough, red when short. */
        @Override
        public void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                           int mouseX, int mouseY, boolean hovered, float partialTick) {
            Font font = Minecraft.m_91087_().f_91062_;
            graphics.m_280480_(item, left, top);
            graphics.m_280056_(font, item.m_41786_().getString(), left + 20, top + 4, 0xFFFFFFFF, false);
            int color = available >= required ? 0xFF55FF55 : 0xFFFF5555;
            graphics.m_280056_(font, amount, left + width - widthAmount - 4, top + 4, color, false);
        }

        @Override
        public String toString() {
            return item.m_41786_().getString() + " " + amount;
        }
    }
}
