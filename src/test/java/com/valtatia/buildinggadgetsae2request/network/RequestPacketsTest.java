package com.valtatia.buildinggadgetsae2request.network;

import static org.junit.jupiter.api.Assertions.*;

import appeng.api.networking.crafting.ICraftingCPU;

import com.direwolf20.buildinggadgets2.util.GadgetNBT;
import com.direwolf20.buildinggadgets2.util.ItemStackKey;
import com.valtatia.buildinggadgetsae2request.TestWorld;
import com.valtatia.buildinggadgetsae2request.client.AE2RequestScreen;
import com.valtatia.buildinggadgetsae2request.client.KeyBindings;
import com.valtatia.buildinggadgetsae2request.client.MaterialListAE2StockCache;
import com.valtatia.buildinggadgetsae2request.client.RequestListClientCache;
import com.valtatia.buildinggadgetsae2request.request.CraftRequest;
import com.valtatia.buildinggadgetsae2request.request.GadgetType;
import com.valtatia.buildinggadgetsae2request.request.RequestStatus;
import com.valtatia.buildinggadgetsae2request.request.TriggerMode;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RequestPacketsTest {
    static final BlockPos A = new BlockPos(2, 0, 2), B = new BlockPos(-2, 0, 2), C = new BlockPos(2, 0, -2);
    static final String NO_AUTO_OPEN = "[buildinggadgetsae2request]\nopenScreenOnRequest = false\n";

    @TempDir
    Path dir;

    static void send(Object packet) {
        NetworkHandler.CHANNEL.sendToServer(packet);
    }

    static boolean anyCpuBusy(TestWorld w) {
        return w.grid.getCraftingService().getCpus().stream().anyMatch(ICraftingCPU::isBusy);
    }

    @Test
    void confirmRunsThePendingRequestAndDeclineReturnsWhatItSecured() {
        TestWorld w = new TestWorld(dir, null);
        w.grid.insert(new ItemStack(Blocks.OAK_PLANKS.asItem(), 1));
        w.holdBuildingGadget();
        CraftRequest declined = w.request(A);
        assertEquals(0, w.stock(Blocks.OAK_PLANKS));
        send(new ConfirmRequestPacket(declined.requestId, false));
        assertEquals(List.of(), w.requests());
        assertEquals(1, w.stock(Blocks.OAK_PLANKS));
        assertEquals(0, w.planksOn(A));

        CraftRequest confirmed = w.request(A);
        send(new ConfirmRequestPacket(confirmed.requestId, true));
        assertEquals(RequestStatus.CALCULATING, confirmed.status);
        w.tickUntil(() -> w.requests().isEmpty(), 200);
        assertEquals(3, w.planksOn(A));
        assertEquals(List.of("Your AE2 request is complete: building at overworld [2, 0, 2]."), w.chat());
    }

    @Test
    void cancelStopsTheCraftJobAndKeepsSecuredItemsWhenConfiguredSo() {
        TestWorld w = new TestWorld(dir, NO_AUTO_OPEN + "returnSecuredItemsOnCancel = false\n");
        w.grid.getCraftingService().setCraftingTicks(100);
        w.grid.insert(new ItemStack(Blocks.OAK_PLANKS.asItem(), 1));
        w.holdBuildingGadget();
        CraftRequest r = w.request(A);
        w.tickUntil(() -> r.status == RequestStatus.IN_PROGRESS, 20);
        assertEquals(63, w.stock(Blocks.COBBLESTONE));

        send(new CancelRequestPacket(r.requestId));
        assertEquals(List.of(), w.requests());
        assertFalse(anyCpuBusy(w));
        assertEquals(64, w.stock(Blocks.COBBLESTONE));
        w.host.tick(120);
        assertEquals(0, w.stock(Blocks.OAK_PLANKS));
        assertEquals(0, w.planksOn(A));
    }

    @Test
    void aRequestWhoseGadgetWasGoneCanBeExecutedOrDismissed() {
        TestWorld w = new TestWorld(dir, NO_AUTO_OPEN);
        ItemStack gadget = w.holdBuildingGadget();
        CraftRequest executed = w.request(A);
        CraftRequest dismissed = w.request(B);
        w.hold(ItemStack.f_41583_);
        w.tickUntil(() -> dismissed.status == RequestStatus.COMPLETED, 200);
        assertTrue(executed.executionPending && dismissed.executionPending);
        assertEquals(List.of(executed, dismissed), w.requests());
        String failed = "Your AE2 request is complete, but building could not run: the gadget is no longer in your inventory";
        assertEquals(List.of(failed, failed), w.chat());

        w.hold(gadget);
        send(new CancelRequestPacket(executed.requestId)); // finished: nothing to cancel
        send(new ExecutePendingRequestPacket(executed.requestId));
        send(new DismissRequestPacket(dismissed.requestId));
        w.tickUntil(() -> w.requests().isEmpty(), 50);
        assertEquals(3, w.planksOn(A));
        assertEquals(0, w.planksOn(B));
        assertEquals("Your AE2 request is complete: building at overworld [2, 0, 2].", w.chat().get(2));
    }

    @Test
    void confirmExecuteAndDismissLeaveARequestInAnotherStateAlone() {
        TestWorld w = new TestWorld(dir, NO_AUTO_OPEN);
        w.holdBuildingGadget();
        CraftRequest r = w.request(A);
        send(new ConfirmRequestPacket(r.requestId, false));
        send(new ExecutePendingRequestPacket(r.requestId));
        send(new DismissRequestPacket(r.requestId));
        assertEquals(List.of(r), w.requests());
        assertEquals(RequestStatus.CALCULATING, r.status);
    }

    @Test
    void movingSwapsRequestsAndMovesTheExecutingOneOnlyWhenConfirmed() {
        TestWorld w = new TestWorld(dir, NO_AUTO_OPEN);
        w.grid.getCraftingService().setCraftingTicks(100);
        w.holdBuildingGadget();
        CraftRequest a = w.request(A), b = w.request(B), c = w.request(C);
        w.tickUntil(() -> a.status == RequestStatus.IN_PROGRESS, 20);

        send(new MoveRequestPacket(c.requestId, true, false));
        assertEquals(List.of(a, c, b), w.requests());
        send(new MoveRequestPacket(c.requestId, true, false));
        assertEquals(List.of(a, c, b), w.requests());
        assertTrue(anyCpuBusy(w));

        send(new MoveRequestPacket(c.requestId, true, true));
        assertEquals(List.of(c, a, b), w.requests());
        assertEquals(RequestStatus.QUEUED, a.status);
        assertFalse(anyCpuBusy(w));
        assertEquals(64, w.stock(Blocks.COBBLESTONE));

        w.grid.getCraftingService().setCraftingTicks(1);
        w.tickUntil(() -> w.requests().isEmpty(), 400);
        assertEquals(List.of(3, 3, 3), Stream.of(A, B, C).map(w::planksOn).toList());
        assertTrue(w.chat().get(0).endsWith("[2, 0, -2]."));
    }

    @Test
    void theSixSettingsArriveInTheClientCacheAndTheOpenSettingApplies() {
        TestWorld w = new TestWorld(dir, null);
        KeyBindings.OPEN_REQUEST_SCREEN.click();
        w.host.tick();
        assertInstanceOf(AE2RequestScreen.class, w.host.client.f_91080_);
        assertEquals(TriggerMode.AUTO, RequestListClientCache.getTriggerMode());

        send(new SetTriggerModePacket(TriggerMode.KEYBIND));
        assertEquals(TriggerMode.KEYBIND, RequestListClientCache.getTriggerMode());
        send(new SetGhostPreviewEnabledPacket(false));
        assertFalse(RequestListClientCache.isGhostPreviewEnabled());
        send(new SetGhostPreviewAlwaysShownPacket(false));
        assertFalse(RequestListClientCache.isGhostPreviewAlwaysShown());
        send(new SetCraftPriorityPacket(5000));
        assertEquals(1000, RequestListClientCache.getCraftPriority());
        send(new SetMaxCpusPerRequestPacket(300));
        assertEquals(256, RequestListClientCache.getMaxCpusPerRequest());
        send(new SetOpenScreenOnRequestPacket(false));
        assertFalse(RequestListClientCache.isOpenScreenOnRequest());

        w.host.client.m_91152_(null);
        w.holdBuildingGadget();
        assertEquals(RequestStatus.CALCULATING, w.request(A).status);
        assertNull(w.host.client.f_91080_);
    }

    @Test
    void priorityAndCpuLimitAreClampedAtTheLowEndAndKeptInRange() {
        new TestWorld(dir, null);
        send(new OpenRequestScreenPacket());
        send(new SetCraftPriorityPacket(-5000));
        assertEquals(-1000, RequestListClientCache.getCraftPriority());
        send(new SetCraftPriorityPacket(-7));
        assertEquals(-7, RequestListClientCache.getCraftPriority());
        send(new SetMaxCpusPerRequestPacket(2));
        assertEquals(2, RequestListClientCache.getMaxCpusPerRequest());
        send(new SetMaxCpusPerRequestPacket(-1));
        assertEquals(0, RequestListClientCache.getMaxCpusPerRequest());
    }

    @Test
    void moveAtTheEndsOfTheListOrOfAnUnknownRequestChangesNothing() {
        TestWorld w = new TestWorld(dir, null);
        w.holdBuildingGadget();
        CraftRequest a = w.request(A), b = w.request(B);
        send(new MoveRequestPacket(a.requestId, true, true));
        send(new MoveRequestPacket(b.requestId, false, true));
        send(new MoveRequestPacket(UUID.randomUUID(), true, true));
        assertEquals(List.of(a, b), w.requests());
    }

    @Test
    void materialListButtonStartsACopyPasteRequestAtTheAnchor() {
        TestWorld w = new TestWorld(dir, null);
        ItemStack gadget = w.holdPaster(Blocks.OAK_PLANKS, Blocks.OAK_PLANKS, Blocks.COBBLESTONE);
        send(new RequestCraftPacket());
        CraftRequest unanchored = w.requests().get(0);
        assertNull(unanchored.targetPos);
        assertFalse(unanchored.autoExecute);
        send(new ConfirmRequestPacket(unanchored.requestId, false));

        GadgetNBT.setAnchorPos(gadget, A, Direction.UP);
        send(new RequestCraftPacket());
        CraftRequest r = w.requests().get(0);
        assertEquals(GadgetType.COPY_PASTE, r.gadgetType);
        assertEquals(A, r.targetPos);
        assertTrue(r.autoExecute);
        assertEquals(RequestStatus.PENDING_CONFIRMATION, r.status);
        assertInstanceOf(AE2RequestScreen.class, w.host.client.f_91080_);

        send(new ConfirmRequestPacket(r.requestId, true));
        w.tickUntil(() -> w.requests().isEmpty(), 200);
        assertEquals(List.of(Blocks.OAK_PLANKS, Blocks.OAK_PLANKS, Blocks.COBBLESTONE),
                Stream.of(2, 3, 4).map(x -> w.host.level.getBlockState(new BlockPos(x, 1, 2)).getBlock()).toList());
    }

    @Test
    void materialListRequestDoesNotAutoExecuteWhenTheConfigSaysSo() {
        TestWorld w = new TestWorld(dir, "[buildinggadgetsae2request]\nautoExecuteOnComplete = false\n");
        GadgetNBT.setAnchorPos(w.holdPaster(Blocks.OAK_PLANKS, Blocks.OAK_PLANKS, Blocks.COBBLESTONE), A, Direction.UP);
        send(new RequestCraftPacket());
        assertFalse(w.requests().get(0).autoExecute);
    }

    @Test
    void materialListStockIsCappedAtTheRequiredCountAndFlagsAShortage() {
        TestWorld w = new TestWorld(dir, null);
        w.holdPaster(Blocks.OAK_PLANKS, Blocks.OAK_PLANKS, Blocks.COBBLESTONE);
        ItemStackKey cobble = new ItemStackKey(new ItemStack(Blocks.COBBLESTONE.asItem()), true);
        ItemStackKey planks = new ItemStackKey(new ItemStack(Blocks.OAK_PLANKS.asItem()), true);
        send(new RequestMaterialListStockPacket());
        assertEquals(1, MaterialListAE2StockCache.getStock(cobble));
        assertEquals(0, MaterialListAE2StockCache.getStock(planks));
        assertTrue(MaterialListAE2StockCache.hasShortage());

        w.player.m_150109_().f_35974_.set(1, new ItemStack(Blocks.OAK_PLANKS.asItem(), 2));
        w.grid.insert(new ItemStack(Blocks.OAK_PLANKS.asItem(), 1));
        send(new RequestMaterialListStockPacket());
        assertEquals(1, MaterialListAE2StockCache.getStock(planks));
        assertFalse(MaterialListAE2StockCache.hasShortage());
    }
}
