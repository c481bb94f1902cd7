/*
 * Tests the request screen by working it through the host's client, as a player would: gadget uses
 * with the request key, clicks on widgets found by their label, key presses, typed characters and
 * scrolls. Each test checks both the text the screen draws and the state RequestService holds on
 * the server. world() builds a fresh TestWorld in the temporary directory, and stop() ends its
 * server after every test. The later tests send hand-built RequestListSnapshotPacket and
 * GhostPreviewPacket messages straight to the player, so the screen's rules for selection,
 * progress, scrolling and priority can be checked against exact snapshot contents. Row clicks rely
 * on the queue layout of 28-pixel rows starting at y 40.
 */
package com.valtatia.buildinggadgetsae2request.client;

import static org.junit.jupiter.api.Assertions.*;

import com.direwolf20.buildinggadgets2.BuildingGadgets2;
import com.direwolf20.buildinggadgets2.client.renderer.MyRenderMethods;
import com.valtatia.buildinggadgetsae2request.TestWorld;
import com.valtatia.buildinggadgetsae2request.network.GhostPreviewPacket;
import com.valtatia.buildinggadgetsae2request.network.NetworkHandler;
import com.valtatia.buildinggadgetsae2request.network.RequestListSnapshotPacket;
import com.valtatia.buildinggadgetsae2request.network.RequestListSnapshotPacket.ItemView;
import com.valtatia.buildinggadgetsae2request.network.RequestListSnapshotPacket.RequestView;
import com.valtatia.buildinggadgetsae2request.request.CraftRequest;
import com.valtatia.buildinggadgetsae2request.request.GadgetType;
import com.valtatia.buildinggadgetsae2request.request.GhostBlockEntry;
import com.valtatia.buildinggadgetsae2request.request.RequestStatus;
import com.valtatia.buildinggadgetsae2request.request.TriggerMode;
import com.valtatia.buildinggadgetsae2request.request.service.RequestService;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The request screen, its keys and the ghost preview, driven through the stand-in host's client. */
class RequestScreenTest {
    @TempDir
    Path dir;
    TestWorld w;

    /**
     * w stays null when a test fails before calling world(), so there is then no server to stop.
     */
    @AfterEach
    void stop() {
        if (w != null) w.host.server.stop(); // logs the player out, so the server drops its watcher
    }

    /**
     * Also puts a building gadget in hand, which every later w.request(...) call depends on.
     */
    private void world(String config) {
        w = new TestWorld(dir, config);
        w.holdBuildingGadget();
    }

    private Screen screen() {
        // The client's open screen, or null when no screen is open.
        return w.host.client.f_91080_;
    }

    /** Renders the screen as a frame does and returns the text it drew, one string a line. */
    private String text() {
        // Draws into an image the size of the GUI with the mouse at 0, 0. drawnText collects each
        // drawn string, and joining them with newlines lets a check such as "\n82% Crafting\n"
        // match only a whole line that has lines before and after it.
        GuiGraphics g = new GuiGraphics(new BufferedImage(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT, BufferedImage.TYPE_INT_ARGB));
        screen().m_88315_(g, 0, 0, 0);
        return String.join("\n", g.drawnText);
    }

    private void assertShows(String... parts) {
        String t = text();
        for (String s : parts) assertTrue(t.contains(s), s + " in " + t);
    }

    /**
     * Takes the first child whose message text equals the label exactly. On failure the error
     * includes the rendered text, so the message shows what the screen offered instead.
     */
    private AbstractWidget widget(String label) {
        for (var c : screen().children()) {
            if (c instanceof AbstractWidget a && a.m_6035_().getString().equals(label)) return a;
        }
        throw new AssertionError("no widget " + label + " in " + text());
    }

    private void click(AbstractWidget a) {
        // Fails when the widget's bottom edge lies below the window, so a layout that pushes a
        // control off-screen is caught here rather than clicked.
        assertTrue(a.m_252907_() + a.m_93694_() <= Minecraft.GUI_HEIGHT, "below the window");
        w.host.client.click(a.m_252754_() + 2, a.m_252907_() + 2);
    }

    private void click(String label) {
        click(widget(label));
    }

    private void shiftG() {
        // The key mapping's click is only acted on during a client tick, hence the tick straight
        // after it.
        KeyBindings.OPEN_REQUEST_SCREEN.click();
        w.host.client.tick();
    }

    @Test
    void aForcedSnapshotOpensTheScreenEscClosesItAndShiftGTogglesIt() {
        world(null);
        UUID steve = w.player.m_20148_();
        w.request(new BlockPos(5, 63, 5)); // openScreenOnRequest: the server pushes a snapshot with forceOpen
        assertInstanceOf(AE2RequestScreen.class, screen());
        assertShows("Awaiting Confirmation");
        w.host.client.pressEscape();
        assertNull(screen());
        // Esc sends the close message, and its handler removes the server's watcher.
        assertFalse(RequestService.isWatching(steve));

        RequestService.setTriggerMode(w.player, TriggerMode.KEYBIND); // no watcher: the client is not told
        shiftG();
        assertInstanceOf(AE2RequestScreen.class, screen());
        assertTrue(RequestService.isWatching(steve));
        assertShows("Trigger: Key"); // the snapshot pushed on opening
        // A second press while the screen is open closes it again.
        shiftG();
        assertNull(screen());
    }

    @Test
    void screenShowsTheQueueTheSelectedRequestAndTheSettings() {
        world(null);
        w.request(new BlockPos(40, 63, 40)); // beyond the auto-execute reach of the player at the origin
        click("Confirm");
        CraftRequest r = w.requests().get(0);
        // Up to 300 ticks for the single craft to finish.
        w.tickUntil(() -> r.status == RequestStatus.COMPLETED, 300);
        String t = text();
        // Each string spans several lines, so these checks also prove the order of the lines. For
        // example, the queue row's position is followed by its "100% Done ⚠" line and then its two
        // arrows, and the detail panel says why the finished request was not executed.
        for (String s : List.of("Requests (0/3)", "\noverworld [40, 63, 40]\n100% Done ⚠\n▲\n▼",
                "Building  overworld [40, 63, 40]\nDone  (1/1)\nthe target overworld [40, 63, 40] is too far away",
                "Oak Planks\n3/3 Done", "CPUs per Request (unlimited)", "Trigger: Auto", "Open on Request: On",
                "Preview: Always", "Execute", "Dismiss")) {
            assertTrue(t.contains(s), s + " in " + t);
        }
        // No extra mods are loaded here, so the priority row stays hidden, as the priority test
        // below shows.
        assertFalse(t.contains("Craft Priority"));
        // The frame is expected to paint the gadget's icon in a colour derived from the hash of
        // its id, with the top byte set so it is opaque. The pixel at (20, 52) lies inside the
        // first queue row, which runs from y 40 to 68.
        int icon = BuildingGadgets2.GADGET_BUILDING.getId().toString().hashCode() | 0xFF000000;
        assertEquals(icon, w.host.frame().getRGB(20, 52)); // the gadget's icon at the row's left
    }

    /** Clicks the up or down half of a queue row's move arrows (layout: rows of 28 from y 40, column at width/3 - 16). */
    private void arrow(int row, boolean up) {
        // x lies 6 pixels into the arrow column, and y lies 4 pixels into the row for up or 18 for
        // down. For example, arrow(1, false) clicks y = 40 + 28 + 18 = 86.
        w.host.client.click(Minecraft.GUI_WIDTH / 3 - 10, 40 + 28 * row + (up ? 4 : 18));
    }

    private List<UUID> order() {
        // The order of the ids as the server's list holds them, which is the order that moves
        // change.
        return w.requests().stream().map(r -> r.requestId).toList();
    }

    @Test
    void eachControlSendsItsPacketAndTheNextSnapshotUpdatesTheScreen() {
        world(null);
        w.request(new BlockPos(5, 63, 5));
        click("Cancel"); // declines the pending request
        assertTrue(w.requests().isEmpty());
        assertTrue(text().contains("No requests"));
        w.request(new BlockPos(5, 63, 5));
        click("Confirm");
        // Confirming moves the request to CALCULATING, and Cancel then removes even a confirmed
        // request.
        assertEquals(RequestStatus.CALCULATING, w.requests().get(0).status);
        click("Cancel");
        assertTrue(w.requests().isEmpty());

        // Each settings button sends its change, and its label comes from the next snapshot.
        // Preview cycles Always, Off, Holding Gadget and back to Always; Always means both preview
        // flags are set.
        click("Trigger: Auto");
        assertEquals(TriggerMode.KEYBIND, RequestService.getTriggerMode(w.player));
        click("Open on Request: On");
        assertFalse(RequestService.getOpenScreenOnRequest(w.player));
        click("Preview: Always");
        assertFalse(RequestService.getGhostPreviewEnabled(w.player));
        click("Preview: Off");
        assertFalse(RequestService.getGhostPreviewAlwaysShown(w.player));
        click("Preview: Holding Gadget");
        assertTrue(RequestService.getGhostPreviewEnabled(w.player) && RequestService.getGhostPreviewAlwaysShown(w.player));
        // The CPU limit starts unlimited, so +1 makes it 1.
        click("+1");
        assertEquals(1, RequestService.getMaxCpusPerRequest(w.player));
        String t = text();
        assertTrue(t.contains("Trigger: Key") && t.contains("Open on Request: Off") && t.contains("Preview: Always"), t);
        // The value 1 is drawn on a line of its own after the +1 button.
        assertTrue(t.contains("CPUs per Request\n") && t.contains("\n+1\n1"), t);

        w.request(new BlockPos(5, 63, 5));
        w.request(new BlockPos(6, 63, 6));
        // Three requests at different positions. The first is the running one, which the arrow
        // checks below depend on.
        w.request(new BlockPos(7, 63, 7));
        List<UUID> ids = order();
        assertEquals(3, ids.size());
        // Kept so the check after Yes can prove the queue screen itself comes back, not a new one.
        Screen queue = screen();
        arrow(1, false); // the 2nd and 3rd swap: the running 1st is not touched
        assertEquals(List.of(ids.get(0), ids.get(2), ids.get(1)), order());
        arrow(1, true); // touches the running request: asks first
        assertInstanceOf(ConfirmScreen.class, screen());
        assertEquals(List.of(ids.get(0), ids.get(2), ids.get(1)), order());
        // Yes carries out the pending move, so the third request now leads.
        click("Yes");
        assertSame(queue, screen());
        assertEquals(List.of(ids.get(2), ids.get(0), ids.get(1)), order());
        assertTrue(text().contains("Building  overworld [5, 63, 5]")); // the selection is kept
    }

    @Test
    void executeAndDismissAFinishedRequestThatCouldNotRun() {
        // The config text turns off opening on request, so the screen opens only through shiftG()
        // below.
        world("[buildinggadgetsae2request]\nopenScreenOnRequest = false");
        w.request(new BlockPos(40, 63, 40)); // both beyond the auto-execute reach of the player at the origin
        w.request(new BlockPos(-40, 63, 40));
        // Both requests finish crafting but wait with executionPending set, because neither target
        // is within reach.
        w.tickUntil(() -> w.requests().stream().allMatch(r -> r.executionPending), 400);
        // The request aimed at (-40, 63, 40).
        CraftRequest near = w.requests().get(1);
        shiftG();
        click("Dismiss"); // the first, selected one
        assertEquals(List.of(near), w.requests());
        // Brings the player within reach of the remaining request's target, so Execute can build
        // there.
        w.player.setPos(new BlockPos(-40, 64, 40));
        click("Execute"); // the selection fell back to the one left
        assertFalse(near.executionPending);
        w.tickUntil(() -> w.requests().isEmpty(), 200);
        // Three planks are built on the executed target, and none on the dismissed one's target.
        assertEquals(3, w.planksOn(new BlockPos(-40, 63, 40)));
        assertEquals(0, w.planksOn(new BlockPos(40, 63, 40)));
        assertTrue(text().contains("No requests"));
    }

    /** Renders a frame; returns the ghost blocks drawn as "block@x,y,z" (relative to the camera). */
    private List<String> ghosts() {
        // Draws a frame so the block renderer records this frame's ghost blocks.
        w.host.frame();
        return w.host.client.m_91289_().rendered.stream()
                .map(b -> b.state().getBlock().getId() + "@" + b.x() + "," + b.y() + "," + b.z()).toList();
    }

    @Test
    void ghostPreviewDrawsAQueuedRequestsBlocksAndBoxWhenEnabledAndShown() {
        world(null);
        w.request(new BlockPos(5, 63, 5));
        assertFalse(GhostPreviewClientCache.isEmpty());
        // With the camera at (0.5, 60, 0.5), the block at (5, 64, 5) is drawn at (4.5, 4.0, 4.5),
        // and the column continues at y 65 and 66.
        w.host.client.f_91063_.m_109153_().setPosition(new Vec3(0.5, 60, 0.5));
        w.hold(ItemStack.f_41583_); // always shown: also with no gadget in hand
        // The box-draw count is read before the frame, so the +1 below means exactly one box was
        // drawn.
        int boxes = MyRenderMethods.renderCopyCalls;
        assertEquals(List.of("minecraft:oak_planks@4.5,4.0,4.5", "minecraft:oak_planks@4.5,5.0,4.5",
                "minecraft:oak_planks@4.5,6.0,4.5"), ghosts());
        assertEquals(boxes + 1, MyRenderMethods.renderCopyCalls);
        // The box runs from the lowest to the highest of the three planks.
        assertEquals("BlockPos{x=5, y=64, z=5} -> BlockPos{x=5, y=66, z=5} #ffffaa00", MyRenderMethods.lastRenderCopy);

        // After the click the label reads Off and nothing is drawn. The next click gives Holding
        // Gadget, which still draws nothing while the hand is empty.
        click("Preview: Always");
        assertTrue(ghosts().isEmpty());
        click("Preview: Off"); // shown only while a supported gadget is held
        assertTrue(ghosts().isEmpty());
        w.holdBuildingGadget();
        assertEquals(3, ghosts().size());
    }

    // ---- the rules the jobs rest on, fed with snapshots the server could send ----

    private static RequestView view(int n, String status, ItemView... items) {
        // Each view's id is UUID(0, n) and its position is (n, 0, n), so the detail line
        // "overworld [n, 0, n]" shows which request is selected.
        return new RequestView(new UUID(0, n), UUID.randomUUID(), GadgetType.BUILDING, new ItemStack(BuildingGadgets2.GADGET_BUILDING),
                "minecraft:overworld", new BlockPos(n, 0, n), status, 0, items.length, false, null, null, false, 0L, List.of(items));
    }

    private static ItemView item(long secured, long required, String status) {
        // The constructor takes required before secured, while this helper takes secured first.
        return new ItemView(new ItemStack(Blocks.STONE.asItem()), required, secured, status);
    }

    private void snapshot(boolean priorityInstalled, boolean priorityEnabled, int priority, RequestView... views) {
        // Only the priority flags and value change between tests. The trigger mode and the three
        // true flags stay fixed.
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> w.player), new RequestListSnapshotPacket(views.length, 3,
                TriggerMode.AUTO, true, true, true, priorityEnabled, priorityInstalled, priority, 0, false, List.of(views)));
    }

    private void snapshot(RequestView... views) {
        // The default is a world without the priority mod, so the priority row is hidden.
        snapshot(false, false, 0, views);
    }

    @Test
    void selectionFallsBackToTheFirstRequestAndRowClicksSelectOrMove() {
        world(null);
        shiftG();
        // a is finished, so b is the first unfinished request and counts as running.
        RequestView a = view(1, "COMPLETED"), b = view(2, "QUEUED"), c = view(3, "QUEUED");
        snapshot(a, b, c);
        assertShows("Building  overworld [1, 0, 1]"); // nothing selected yet: the first
        // x 100 lies in the second row but left of its arrows, so the click selects the row.
        w.host.client.click(100, 40 + 28 + 10); // the 2nd row, left of its arrows
        assertShows("Building  overworld [2, 0, 2]");
        arrow(0, true); // the first cannot move up: the click is taken, the selection stays
        assertShows("Building  overworld [2, 0, 2]");
        // b is the running request, so moving it asks first.
        arrow(1, true); // the first unfinished request is the running one
        assertInstanceOf(ConfirmScreen.class, screen());
        w.host.client.pressEscape();
        // Moving c up would swap it with the running b, so this also asks first.
        arrow(2, true);
        assertInstanceOf(ConfirmScreen.class, screen());
        w.host.client.pressEscape();
        // b is still in the list, so it stays selected although its row has moved.
        snapshot(c, b);
        assertShows("Building  overworld [2, 0, 2]");
        // b is no longer in the list, so the selection falls back to the first request, a.
        snapshot(a, c);
        assertShows("Building  overworld [1, 0, 1]");
        // With an empty list there is no request to select.
        snapshot();
        assertShows("No requests", "Select a request");
    }

    @Test
    void itemRowsShowTheEffectiveStatusProgressIsCappedAndTheItemListScrolls() {
        world(null);
        shiftG();
        ItemView[] many = new ItemView[20];
        // Item i has i of 100 secured, so the items run from 0/100 to 19/100.
        for (int i = 0; i < many.length; i++) many[i] = item(i, 100, "QUEUED");
        // The third view has 0 + 1 + ... + 19 = 190 of 2000 secured, which is 9.5% and is shown as
        // 9%. The item rows show the derived status: a DONE item with 40 of 64 reads Placing.
        snapshot(view(1, "IN_PROGRESS", item(40, 64, "DONE"), item(64, 64, "DONE"), item(80, 10, "QUEUED")),
                view(2, "QUEUED"), view(3, "CALCULATING", many));
        // (40 + 64 + min(80, 10)) of 138; no items: 100
        assertShows("\n82% Crafting\n", "\n100% Queued\n", "\n9% Calculating\n",
                "\n40/64 Placing\n", "\n64/64 Done\n", "\n80/10 Queued\n");
        // Selects the third row. Only 15 item rows fit, so 0 to 14 are shown.
        w.host.client.click(100, 40 + 56 + 10);
        assertShows("\n0/100 Queued\n", "\n14/100 Queued\n");
        assertFalse(text().contains("\n15/100"));
        // A turn of -3 still moves the list by a single row.
        w.host.client.scroll(600, 200, -3); // one row a turn, whatever its size
        assertShows("\n1/100 Queued\n", "\n15/100 Queued\n");
        // With 20 items and 15 rows visible, the offset stops at 5, so the last page shows 5 to
        // 19.
        for (int i = 0; i < 10; i++) w.host.client.scroll(600, 200, -1);
        assertShows("\n5/100 Queued\n", "\n19/100 Queued\n"); // clamped at the last full page
        assertFalse(text().contains("\n4/100"));
        w.host.client.click(100, 40 + 10);
        // Selecting another request and then this one again resets the scroll to the top.
        w.host.client.click(100, 40 + 56 + 10); // a new selection starts at the top
        assertShows("\n0/100 Queued\n");
    }

    @Test
    void thePriorityRowShowsOnlyWithCraftPriorityAndThePlusMinusButtonsClamp() {
        world(null);
        shiftG();
        // The priority mod is present but priority is turned off, and the priority is 995.
        snapshot(true, false, 995);
        assertShows("Craft Priority", "(disabled)", "CPUs per Request (unlimited)");
        assertEquals(widget("-10").m_252907_() + 38, widget("-1").m_252907_());
        // 995 + 10 would be 1005, so the value is clamped to 1000.
        click("+10");
        assertEquals(1000, RequestService.getCraftPriority(w.player));
        snapshot(true, true, 1000);
        assertShows("Craft Priority", "\n1000");
        assertFalse(text().contains("(disabled)"));

        snapshot(false, false, 1000);
        assertFalse(text().contains("Craft Priority"));
        click("-10"); // hidden: the CPU row's -1 in its place takes the click, at 0 it stays 0
        assertEquals(1000, RequestService.getCraftPriority(w.player));
        assertEquals(0, RequestService.getPlayerRequests(w.player).maxCpusPerRequestOverride);
        assertShows("CPUs per Request (unlimited)");
    }

    private void type(String s) {
        for (char ch : s.toCharArray()) w.host.client.typeChar(ch);
    }

    @Test
    void numberBoxesTakeOnlyWhatTheirFilterAllowsAndCommitOnEnterOrLosingFocus() {
        world(null);
        shiftG();
        // Takes the first EditBox child whose f_93624_ is set.
        EditBox box = (EditBox) screen().children().stream().filter(c -> c instanceof EditBox e && e.f_93624_).findFirst().get();
        click(box);
        type("x");
        // The filter rejects "x", so the box keeps "0".
        assertEquals("0", box.m_94155_());
        w.host.client.keyPress(259);
        w.host.client.keyPress(257); // empty: nothing is sent
        type("-+-");
        // Of "-+-", only a single leading minus is kept.
        assertEquals("-", box.m_94155_());
        w.host.client.keyPress(257); // a lone minus: nothing is sent
        assertNull(RequestService.getPlayerRequests(w.player).maxCpusPerRequestOverride);
        w.host.client.keyPress(259);
        type("1234567");
        // Six digits fill the box, so the seventh is dropped.
        assertEquals("123456", box.m_94155_());
        w.host.client.keyPress(335);
        // 123456 is sent, and the server's value comes back as 256.
        assertEquals(256, RequestService.getMaxCpusPerRequest(w.player));
        assertEquals("123456", box.m_94155_()); // the snapshot leaves a box being edited alone
        for (int i = 0; i < 6; i++) w.host.client.keyPress(259);
        type("7");
        // Clicking away from the box takes focus from it, which commits the 7.
        w.host.client.click(800, 500); // focus leaves the box
        assertEquals(7, RequestService.getMaxCpusPerRequest(w.player));
        // Once the box is no longer being edited, the snapshot writes the committed value into it.
        assertEquals("7", box.m_94155_());
    }

    @Test
    void ghostCacheKeepsRequestsWithSomethingToDrawAndTheRendererSkipsAir() {
        world(null);
        shiftG(); // a snapshot with the preview enabled
        BlockPos p = new BlockPos(2, 3, 4);
        // Three views. The first has air and stone at the same position, the second has no blocks
        // and no bounds, and the third has no blocks but bounds from p to p.
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> w.player), new GhostPreviewPacket(List.of(
                new GhostPreviewPacket.RequestGhostView(new UUID(0, 1), "IN_PROGRESS", List.of(
                        new GhostBlockEntry(p, Blocks.f_50016_.m_49966_()), new GhostBlockEntry(p, Blocks.STONE.m_49966_())), null, null),
                new GhostPreviewPacket.RequestGhostView(new UUID(0, 2), "QUEUED", List.of(), null, null),
                new GhostPreviewPacket.RequestGhostView(new UUID(0, 3), "DELIVERING", List.of(), p, p))));
        // The view with no blocks and no bounds is dropped, so two remain.
        assertEquals(2, GhostPreviewClientCache.allData().size());
        int boxes = MyRenderMethods.renderCopyCalls;
        // The air entry draws nothing, so only the stone at p appears.
        assertEquals(List.of("minecraft:stone@2.0,3.0,4.0"), ghosts());
        assertEquals(boxes + 1, MyRenderMethods.renderCopyCalls); // only the request with bounds
        assertTrue(MyRenderMethods.lastRenderCopy.endsWith("#ffffff55"), MyRenderMethods.lastRenderCopy);
    }
}
