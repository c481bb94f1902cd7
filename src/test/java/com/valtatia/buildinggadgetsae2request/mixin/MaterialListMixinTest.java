/*
 * Drives Building Gadgets' material list screen for a copy-paste gadget and checks what the mixins
 * add to it: a last button that requests, cancels or reports nothing missing, and network stock in
 * each entry. open builds the gadget and the screen. The helpers take the button as the screen's
 * last child and find the ScrollingMaterialList among the children. They read the button as a
 * text|tooltip|flag string, click it and advance client frames. The screen refreshes its request
 * state and stock when it opens and then every 20 frames, and the frame counts here are set
 * against that.
 */
package com.valtatia.buildinggadgetsae2request.mixin;

import static org.junit.jupiter.api.Assertions.*;

import com.direwolf20.buildinggadgets2.client.screen.MaterialListGUI;
import com.direwolf20.buildinggadgets2.client.screen.widgets.ScrollingMaterialList;
import com.direwolf20.buildinggadgets2.util.GadgetNBT;
import com.valtatia.buildinggadgetsae2request.TestWorld;
import com.valtatia.buildinggadgetsae2request.client.RequestListClientCache;
import com.valtatia.buildinggadgetsae2request.request.GadgetType;
import com.valtatia.buildinggadgetsae2request.request.TriggerMode;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The request button and AE2 stock counts the mixins add to Building Gadgets' material list. */
class MaterialListMixinTest {
    @TempDir
    Path dir;

    /**
     * Expected state strings in the form state builds: the button text, its tooltip text and its
     * f_93623_ field; NOTHING is the only one whose flag is false.
     */
    private static final String REQUEST = "Request from AE2|Have the bound AE2 network craft the missing materials, then paste|true";
    private static final String CANCEL = "Cancel Request|Cancel the active request for this gadget|true";
    private static final String NOTHING = "Nothing Missing|Your inventory and the network already hold every material|false";

    /** Holds a copy-paste gadget copying 3 cobblestone, 2 planks, 1 glass, 1 stone (1 plank in the inventory) and opens its material list. */
    private static ItemStack open(TestWorld w) {
        ItemStack g = w.holdPaster(Blocks.COBBLESTONE, Blocks.COBBLESTONE, Blocks.COBBLESTONE, Blocks.OAK_PLANKS, Blocks.OAK_PLANKS, Blocks.GLASS, Blocks.STONE);
        // The list therefore starts one plank short of the two it needs.
        w.player.m_150109_().f_35974_.set(1, new ItemStack(Blocks.OAK_PLANKS.asItem(), 1));
        w.host.client.m_91152_(new MaterialListGUI(g));
        return g;
    }

    private static List<GuiEventListener> widgets(TestWorld w) {
        return w.host.client.f_91080_.children();
    }

    private static Button button(TestWorld w) {
        List<GuiEventListener> all = widgets(w);
        // The mixin's button comes after the screen's own widgets, so it is taken as the last
        // child; a test below reads the one before it as the sort button.
        return (Button) all.get(all.size() - 1);
    }

    private static String state(TestWorld w) {
        Button b = button(w);
        return b.m_6035_().getString() + "|" + b.getTooltip().getMessage().getString() + "|" + b.f_93623_;
    }

    private static void press(TestWorld w) {
        Button b = button(w);
        // Clicks 2 past the button's m_252754_ and m_252907_ values so the click hits this button.
        w.host.client.click(b.m_252754_() + 2, b.m_252907_() + 2);
    }

    private static ScrollingMaterialList list(TestWorld w) {
        return (ScrollingMaterialList) widgets(w).stream().filter(c -> c instanceof ScrollingMaterialList).findFirst().orElseThrow();
    }

    private static List<String> entries(TestWorld w) {
        // Each entry's toString gives its name and counts, for example "Oak Planks 1(0)/2".
        return list(w).children().stream().map(Object::toString).toList();
    }

    private static void frames(TestWorld w, int n) {
        for (int i = 0; i < n; i++) w.host.frame();
    }

    private static void staleRequestList() {
        // Replaces the client's request list with an empty one, so the button can only show CANCEL
        // again after a fresh poll from the server.
        RequestListClientCache.update(0, 3, TriggerMode.AUTO, true, false, true, false, false, 0, 0, List.of());
    }

    @Test
    void theButtonRequestsWhatTheListIsShortOf() {
        TestWorld w = new TestWorld(dir, null);
        ItemStack g = open(w);
        // Entries come out in name order, not copy order: the copy held cobblestone, planks, glass
        // and stone.
        assertEquals(List.of("Cobblestone 3(3)/3", "Glass 0(0)/1", "Oak Planks 1(0)/2", "Stone 0(0)/1"), entries(w));
        assertEquals(REQUEST, state(w));
        press(w);
        assertEquals(1, w.requests().size());
        assertEquals(GadgetType.COPY_PASTE, w.requests().get(0).gadgetType);
        assertEquals(GadgetNBT.getUUID(g), w.requests().get(0).gadgetUuid);
    }

    @Test
    void theButtonIsLaidOutAndFollowsTheRequestListAndTheStock() {
        TestWorld w = new TestWorld(dir, null);
        ItemStack g = open(w);
        Button sort = (Button) widgets(w).get(widgets(w).size() - 2);
        Button b = button(w);
        // The button sits 4 after the sort button's m_252754_ plus m_5711_, and 16 + 26 above
        // Minecraft.GUI_HEIGHT.
        assertEquals(sort.m_252754_() + sort.m_5711_() + 4, b.m_252754_());
        assertEquals(Minecraft.GUI_HEIGHT - 16 - 26, b.m_252907_());
        assertTrue(b.m_5711_() >= 40);

        press(w);
        staleRequestList();
        w.host.client.m_91152_(new MaterialListGUI(g));
        // Reopening the screen after the cache was emptied shows CANCEL, so opening polls the
        // server.
        assertEquals(CANCEL, state(w), "the request list is polled on open");
        staleRequestList();
        // After 19 frames the emptied cache still shows REQUEST; the 20th frame brings the next
        // poll.
        frames(w, 19);
        assertEquals(REQUEST, state(w));
        frames(w, 1);
        assertEquals(CANCEL, state(w), "and every 20 frames");

        press(w);
        assertTrue(w.requests().isEmpty());
        assertEquals(REQUEST, state(w));

        // One plank, one glass and one stone fill each shortfall, and the network already covers
        // the cobblestone. After the next poll nothing is missing, and pressing the inactive
        // button makes no request.
        for (Block block : new Block[] {Blocks.OAK_PLANKS, Blocks.GLASS, Blocks.STONE}) w.grid.insert(new ItemStack(block.asItem(), 1));
        frames(w, 20);
        assertEquals(NOTHING, state(w));
        press(w);
        assertTrue(w.requests().isEmpty());
    }

    @Test
    void aStockReplyRebuildsTheEntriesKeepingTheScroll() {
        TestWorld w = new TestWorld(dir, null);
        open(w);
        // Re-initialising the screen at height 120 leaves the list more entries than room, so the
        // scroll at y 40 moves it; m_93517_ is read as the offset.
        w.host.client.f_91080_.init(w.host.client, Minecraft.GUI_WIDTH, 120); // the window shrinks: the list scrolls
        w.host.client.scroll(Minecraft.GUI_WIDTH / 2, 40, -2);
        double scrolled = list(w).m_93517_();
        assertTrue(scrolled > 0);

        w.grid.insert(new ItemStack(Blocks.OAK_PLANKS.asItem(), 5));
        // Five planks enter the network, but the entry changes only with the stock reply on the
        // 20th frame, from 1(0)/2 to 2(2)/2.
        frames(w, 19);
        assertEquals("Oak Planks 1(0)/2", entries(w).get(2));
        frames(w, 1);
        assertEquals("Oak Planks 2(2)/2", entries(w).get(2));
        // Rebuilding the entries keeps the scroll offset exactly as it was.
        assertEquals(scrolled, list(w).m_93517_());
    }
}
