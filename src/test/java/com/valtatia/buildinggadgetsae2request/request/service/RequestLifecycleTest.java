/*
 * Runs whole requests on the server: confirming, securing materials from the network, crafting the
 * rest on AE2 CPUs, queuing behind the head request, handing the gadget its build and reporting in
 * chat. world and confirmed are shared with CraftPriorityTest. world writes the config under the
 * mod's section and places the player at the origin. confirmed makes a request on a block and
 * accepts it as the request screen would. Timeouts, retries and limits are set small in the
 * config, so tests can count ticks on w.host.
 */
package com.valtatia.buildinggadgetsae2request.request.service;

import static org.junit.jupiter.api.Assertions.*;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.crafting.CraftingPlan;
import appeng.me.cluster.CraftingCpu;

import com.direwolf20.buildinggadgets2.BuildingGadgets2;
import com.direwolf20.buildinggadgets2.common.events.ServerTickHandler;
import com.direwolf20.buildinggadgets2.util.BuildingUtils;
import com.direwolf20.buildinggadgets2.util.GadgetNBT;
import com.valtatia.buildinggadgetsae2request.TestWorld;
import com.valtatia.buildinggadgetsae2request.network.CancelRequestPacket;
import com.valtatia.buildinggadgetsae2request.network.ConfirmRequestPacket;
import com.valtatia.buildinggadgetsae2request.network.NetworkHandler;
import com.valtatia.buildinggadgetsae2request.request.CraftRequest;
import com.valtatia.buildinggadgetsae2request.request.ItemStatus;
import com.valtatia.buildinggadgetsae2request.request.RequestStatus;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RequestLifecycleTest {
    @TempDir
    Path dir;

    /** A test world with the given config lines; the player stands near the targets the tests use. */
    static TestWorld world(Path dir, String config, String... mods) {
        // A null config keeps the defaults; otherwise the section header is prefixed, so callers
        // pass only key lines, and mods names extra mods to load, such as ae2craftpriority.
        TestWorld w = new TestWorld(dir, config == null ? null : "[buildinggadgetsae2request]\n" + config, mods);
        // The targets used here lie within about 30 blocks of the origin; one test moves the
        // player to x 200 to put them out of reach.
        w.player.setPos(new BlockPos(0, 64, 0));
        return w;
    }

    /** Requests with the request key on the top of below and confirms it as the screen does. */
    static CraftRequest confirmed(TestWorld w, BlockPos below) {
        CraftRequest request = w.request(below);
        // With the default config a new request waits for confirmation; true accepts it, where
        // RequestPacketsTest declines with false.
        assertEquals(RequestStatus.PENDING_CONFIRMATION, request.status);
        NetworkHandler.CHANNEL.sendToServer(new ConfirmRequestPacket(request.requestId, true));
        return request;
    }

    static void drain(TestWorld w, Block block) {
        // Extracts up to Long.MAX_VALUE of the block's item for real, emptying the network of it
        // so the next request has to craft again.
        w.grid.getStorageService().extract(AEItemKey.of(new ItemStack(block.asItem())), Long.MAX_VALUE, Actionable.MODULATE, null);
    }

    @Test
    void requestsCraftSecureAndBuildOneAfterTheOther() {
        TestWorld w = world(dir, null);
        w.holdBuildingGadget();
        BlockPos a = new BlockPos(5, 63, 5);
        BlockPos b = new BlockPos(8, 63, 8);
        CraftRequest first = confirmed(w, a);
        // The first request was confirmed with no planks in the network, so it will craft them.
        w.grid.insert(new ItemStack(Blocks.OAK_PLANKS.asItem(), 1));
        CraftRequest second = confirmed(w, b);
        // Queued behind the first: the network is not touched until it becomes head.
        assertEquals(1, w.stock(Blocks.OAK_PLANKS));
        assertEquals(0, second.items.get(0).securedAmount);
        // Two more make 3 planks in stock, exactly what the second needs once it becomes head.
        w.grid.insert(new ItemStack(Blocks.OAK_PLANKS.asItem(), 2));

        w.tickUntil(() -> first.status == RequestStatus.IN_PROGRESS, 5);
        assertEquals(RequestStatus.QUEUED, second.status);
        // After crafting, the request hands its build to the gadget: pendingBuildUUID is set, the
        // status is DELIVERING and the build sits in buildMap, but no plank is placed until a
        // later tick.
        w.tickUntil(() -> first.pendingBuildUUID != null, 10);
        assertEquals(RequestStatus.DELIVERING, first.status);
        assertTrue(ServerTickHandler.buildMap.containsKey(first.pendingBuildUUID));
        assertEquals(0, w.planksOn(a));
        w.tickUntil(() -> first.status == RequestStatus.COMPLETED, 5);
        assertEquals(3, w.planksOn(a));
        // With the default config a completed request leaves the list at once.
        assertFalse(w.requests().contains(first));

        w.tickUntil(() -> second.status == RequestStatus.COMPLETED, 20);
        assertEquals(3, w.planksOn(b));
        // The second found its 3 planks in the network when it became head: nothing more was crafted.
        assertEquals(ItemStatus.DONE, second.items.get(0).status);
        assertEquals(0, second.items.get(0).craftAmount);
        // One cobblestone made 4 planks for the first request, 3 built at a and 1 left. With the 3
        // inserted that is 4; the second secured 3, leaving 1 plank and 63 cobblestone.
        assertEquals(63, w.stock(Blocks.COBBLESTONE));
        assertEquals(1, w.stock(Blocks.OAK_PLANKS));
        assertTrue(w.requests().isEmpty());
        assertEquals(List.of("Your AE2 request is complete: building at overworld [5, 63, 5].",
                "Your AE2 request is complete: building at overworld [8, 63, 8]."), w.chat());
        // Without the AE2 Crafting Priority mod no priority scope is opened.
        for (var cpu : w.grid.getCraftingService().getCpus()) assertNull(((CraftingCpu) cpu).getPriority());
    }

    @Test
    void finishingWithoutGadgetTooFarOrWithoutTargetEndsCompletedWithANote() {
        TestWorld w = world(dir, null);
        ItemStack gadget = w.holdBuildingGadget();
        BlockPos a = new BlockPos(5, 63, 5);
        CraftRequest missing = confirmed(w, a);
        // With ItemStack.f_41583_ held instead of the gadget, no gadget is found when the
        // materials are ready.
        w.hold(ItemStack.f_41583_);
        w.tickUntil(() -> missing.status == RequestStatus.COMPLETED, 10);
        assertEquals(RequestTicker.NoteKey.GADGET_NOT_FOUND, missing.note);
        assertTrue(missing.executionPending);
        // Kept although completed requests are deleted at once: it waits for a manual execute. Cancel leaves it.
        NetworkHandler.CHANNEL.sendToServer(new CancelRequestPacket(missing.requestId));
        assertTrue(w.requests().contains(missing));
        // The secured planks went back to the network; nothing was built.
        assertEquals(4, w.stock(Blocks.OAK_PLANKS));
        assertEquals(0, w.planksOn(a));

        drain(w, Blocks.OAK_PLANKS);
        w.hold(gadget);
        CraftRequest far = confirmed(w, a);
        // Moving the player 200 blocks away makes the target too far when the materials are ready;
        // noteArg holds the dimension and position used in the chat text.
        w.player.setPos(new BlockPos(200, 64, 0));
        w.tickUntil(() -> far.status == RequestStatus.COMPLETED, 10);
        assertEquals(RequestTicker.NoteKey.TARGET_TOO_FAR, far.note);
        assertEquals("overworld [5, 63, 5]", far.noteArg);
        assertTrue(far.executionPending);
        assertEquals(0, w.planksOn(a));

        drain(w, Blocks.OAK_PLANKS);
        CraftRequest noTarget = confirmed(w, a);
        // Clearing targetPos after confirming leaves nothing to build on; although the player is
        // still far away, the note is NO_TARGET_POSITION.
        noTarget.targetPos = null;
        w.tickUntil(() -> noTarget.status == RequestStatus.COMPLETED, 10);
        assertEquals(RequestTicker.NoteKey.NO_TARGET_POSITION, noTarget.note);
        assertFalse(noTarget.executionPending);
        // noTarget has no execution to wait for, so it was deleted at once, unlike missing and
        // far.
        assertEquals(List.of(missing, far), w.requests());
        assertEquals(List.of(
                "Your AE2 request is complete, but building could not run: the gadget is no longer in your inventory",
                "Your AE2 request is complete, but building could not run: the target overworld [5, 63, 5] is too far away",
                "Your AE2 request is complete."), w.chat());
    }

    @Test
    void calculationsAndSubmitsAreRetriedUpToTheirLimits() {
        TestWorld w = world(dir, "calculationRetryMaxAttempts = 3\ncalculationRetryIntervalTicks = 5\n");
        w.holdBuildingGadget();
        // Missing cobblestone: the calculation is retried, and succeeds once cobblestone is back.
        drain(w, Blocks.COBBLESTONE);
        BlockPos a = new BlockPos(5, 63, 5);
        CraftRequest retried = confirmed(w, a);
        // One retry interval of 5 ticks later the item is still CALCULATING, since the network has
        // no cobblestone.
        w.host.tick(5);
        assertEquals(ItemStatus.CALCULATING, retried.items.get(0).status);
        // Two cobblestone make the plan possible; one is used and one is left for the next part.
        w.grid.insert(new ItemStack(Blocks.COBBLESTONE.asItem(), 2));
        w.tickUntil(() -> retried.status == RequestStatus.COMPLETED, 20);
        assertEquals(3, w.planksOn(a));

        // 9 planks with one cobblestone: the plan only makes 4; after 3 attempts the item is given up.
        drain(w, Blocks.OAK_PLANKS);
        w.hold(TestWorld.gadget(BuildingGadgets2.GADGET_EXCHANGING, Blocks.OAK_PLANKS));
        BlockPos floor = new BlockPos(20, 63, 20);
        // The exchanger needs something to replace; over this stone floor its request asks for 9
        // planks.
        w.stoneFloor(floor);
        CraftRequest shortPlan = confirmed(w, floor);
        w.tickUntil(() -> shortPlan.items.get(0).status != ItemStatus.CALCULATING, 20);
        assertEquals(ItemStatus.EXCLUDED_INSUFFICIENT, shortPlan.items.get(0).status);
        assertEquals(3, shortPlan.items.get(0).calculationAttempts);
        // Failed calculations take nothing: the one cobblestone left from the first part is still
        // there.
        assertEquals(1, w.stock(Blocks.COBBLESTONE));

        // Submits failing with a retryable error are tried 5 times, 20 ticks apart.
        w.grid.insert(new ItemStack(Blocks.COBBLESTONE.asItem(), 5));
        w.holdBuildingGadget();
        CraftRequest failing = confirmed(w, new BlockPos(30, 63, 30));
        List<CraftingCpu> cpus = new ArrayList<>();
        for (var cpu : w.grid.getCraftingService().getCpus()) cpus.add((CraftingCpu) cpu);
        CraftingPlan other = new CraftingPlan(new GenericStack(AEItemKey.of(new ItemStack(Blocks.GLASS.asItem())), 1),
                new KeyCounter(), new KeyCounter(), new KeyCounter());
        // Every CPU gets an unrelated glass job, so the item is planned but waits in QUEUED with
        // no CPU to take it.
        for (CraftingCpu cpu : cpus) cpu.start(other, 1000, null);
        w.tickUntil(() -> failing.items.get(0).status == ItemStatus.QUEUED, 10);
        drain(w, Blocks.COBBLESTONE);
        // With cobblestone drained and the CPUs freed, each submit now fails for lack of
        // cobblestone.
        for (CraftingCpu cpu : cpus) cpu.cancelJob();
        // With attempts 20 ticks apart, 61 ticks do not reach the fifth, so the item is still
        // QUEUED; the next 20 ticks bring the fifth failure and it is excluded.
        w.host.tick(61);
        assertEquals(ItemStatus.QUEUED, failing.items.get(0).status);
        w.host.tick(20);
        assertEquals(ItemStatus.EXCLUDED_INSUFFICIENT, failing.items.get(0).status);
        assertEquals(5, failing.items.get(0).submitAttempts);
    }

    @Test
    void completedRequestsArePurgedAfterTheirRetention() {
        // With immediate deletion off, a completed request stays for completedRetentionTicks, and
        // one awaiting a manual execute stays for awaitingManualExecutionTimeoutTicks instead.
        TestWorld w = world(dir, "immediateDeleteCompletedRequests = false\n"
                + "completedRetentionTicks = 5\nawaitingManualExecutionTimeoutTicks = 8\n");
        w.holdBuildingGadget();
        CraftRequest done = confirmed(w, new BlockPos(5, 63, 5));
        w.tickUntil(() -> done.status == RequestStatus.COMPLETED, 20);
        w.host.tick(5);
        // Still listed after 5 ticks, and gone after the 6th.
        assertTrue(w.requests().contains(done));
        w.host.tick();
        assertFalse(w.requests().contains(done));

        // Awaiting a manual execute: kept past the retention, until the awaiting timeout.
        drain(w, Blocks.OAK_PLANKS);
        CraftRequest pending = confirmed(w, new BlockPos(8, 63, 8));
        // Without the gadget the request completes awaiting a manual execute, which keeps it 8
        // ticks, past the retention of 5, and removes it on the 9th.
        w.hold(ItemStack.f_41583_);
        w.tickUntil(() -> pending.status == RequestStatus.COMPLETED, 20);
        w.host.tick(8);
        assertTrue(w.requests().contains(pending));
        w.host.tick();
        assertFalse(w.requests().contains(pending));
    }

    @Test
    void anItemWhoseOutputNeverArrivesIsGivenUpAfterTheShortfallTimeout() {
        TestWorld w = world(dir, "reservationShortfallTimeoutTicks = 3\n");
        w.holdBuildingGadget();
        CraftRequest request = confirmed(w, new BlockPos(5, 63, 5));
        w.tickUntil(() -> request.status == RequestStatus.IN_PROGRESS, 5);
        // Someone cancels the job at an ME terminal: the CPU goes idle and no planks arrive.
        for (var cpu : w.grid.getCraftingService().getCpus()) cpu.cancelJob();
        // After 2 ticks the item counts as DONE while the request stays DELIVERING, waiting for
        // planks that never come.
        w.host.tick(2);
        assertEquals(ItemStatus.DONE, request.items.get(0).status);
        assertEquals(RequestStatus.DELIVERING, request.status);
        // The freed CPU takes an unrelated job, which the timeout leaves running.
        CraftingCpu cpu = (CraftingCpu) request.items.get(0).assignedCpu;
        cpu.start(new CraftingPlan(new GenericStack(AEItemKey.of(new ItemStack(Blocks.GLASS.asItem())), 1),
                new KeyCounter(), new KeyCounter(), new KeyCounter()), 1000, null);
        w.host.tick();
        // This tick is the third since the cancel, matching reservationShortfallTimeoutTicks = 3,
        // so the item is excluded and the request can complete.
        assertEquals(ItemStatus.EXCLUDED_INSUFFICIENT, request.items.get(0).status);
        assertTrue(cpu.isBusy());
        w.tickUntil(() -> request.status == RequestStatus.COMPLETED, 5);
    }

    @Test
    void aRequestUsesNoMoreCpusThanItsCap() {
        TestWorld w = world(dir, "maxCpusPerRequest = 1\n");
        // A pattern making glass from cobblestone gives the paste a second item to craft, so two
        // items compete for CPUs.
        w.grid.addPattern(new ItemStack(Blocks.GLASS.asItem(), 1), new ItemStack(Blocks.COBBLESTONE.asItem(), 1));
        w.holdPaster(Blocks.OAK_PLANKS, Blocks.GLASS);
        CraftRequest request = confirmed(w, new BlockPos(5, 63, 5));
        w.tickUntil(request::hasAnyInProgress, 5);
        w.host.tick();
        // With maxCpusPerRequest 1 only one item is IN_PROGRESS while the other waits QUEUED;
        // sorting by status makes the check independent of which item started.
        assertEquals(List.of(ItemStatus.QUEUED, ItemStatus.IN_PROGRESS),
                request.items.stream().map(i -> i.status).sorted().toList());
        w.tickUntil(() -> request.status == RequestStatus.COMPLETED, 20);
        // The paste lands one block above the target at y 64, planks at x 5 and glass at x 6.
        assertSame(Blocks.OAK_PLANKS.m_49966_(), w.host.level.getBlockState(new BlockPos(5, 64, 5)));
        assertSame(Blocks.GLASS.m_49966_(), w.host.level.getBlockState(new BlockPos(6, 64, 5)));
    }

    @Test
    void exchangeAndPasteRunWhenTheirMaterialsAreSecured() {
        TestWorld w = world(dir, null);
        BlockPos floor = new BlockPos(5, 63, 5);
        w.stoneFloor(floor);
        w.hold(TestWorld.gadget(BuildingGadgets2.GADGET_EXCHANGING, Blocks.OAK_PLANKS));
        CraftRequest exchange = confirmed(w, floor);
        w.tickUntil(() -> exchange.status == RequestStatus.COMPLETED, 20);
        // The block offset from the target by (-1, 0, 1) is now planks, and the 9 replaced stone
        // went to the player.
        assertSame(Blocks.OAK_PLANKS.m_49966_(), w.host.level.getBlockState(floor.offset(-1, 0, 1)));
        // The exchanger hands the replaced blocks to the player.
        assertEquals(9, BuildingUtils.countItemStacks(w.player, new ItemStack(Blocks.STONE.asItem())));

        // A replacing paste, moved by its relative offset, exchanges what is there and gives nothing back.
        drain(w, Blocks.OAK_PLANKS);
        ItemStack paster = w.holdPaster(Blocks.OAK_PLANKS);
        // The relative offset (0, -1, 10) moves the paste from y 64 above the target down to y 63
        // and 10 along z, onto the stone at [5, 63, 15]; replace mode lets it swap that stone.
        GadgetNBT.setRelativePaste(paster, new BlockPos(0, -1, 10));
        GadgetNBT.setPasteReplace(paster, true);
        BlockPos stone = new BlockPos(5, 63, 15);
        w.host.level.setBlock(stone, Blocks.STONE.m_49966_());
        CraftRequest paste = confirmed(w, floor);
        w.tickUntil(() -> paste.status == RequestStatus.COMPLETED, 20);
        assertSame(Blocks.OAK_PLANKS.m_49966_(), w.host.level.getBlockState(stone));
        assertEquals(9, BuildingUtils.countItemStacks(w.player, new ItemStack(Blocks.STONE.asItem())));
        assertEquals(List.of("Your AE2 request is complete: exchanging at overworld [5, 63, 5].",
                "Your AE2 request is complete: pasting at overworld [5, 63, 5]."), w.chat());
    }
}
