/*
 * Sends each request-management packet through NetworkHandler.CHANNEL as the client would. It then
 * checks the server's request list, request states, AE2 crafting CPUs, network stock and the
 * client cache. Targets A, B and C lie around the origin. NO_AUTO_OPEN turns openScreenOnRequest
 * off, which leaves a new request in CALCULATING instead of waiting for confirmation. Slowing the
 * crafting service with setCraftingTicks keeps jobs running long enough to move or cancel them.
 */
package com.valtatia.buildinggadgetsae2request.network;

import static org.junit.jupiter.api.Assertions.*;

import appeng.api.networking.crafting.ICraftingCPU;
import appeng.crafting.CraftingPlan;
import appeng.me.cluster.CraftingCpu;

import com.direwolf20.buildinggadgets2.util.GadgetNBT;
import com.valtatia.buildinggadgetsae2request.TestWorld;
import com.valtatia.buildinggadgetsae2request.client.RequestListClientCache;
import com.valtatia.buildinggadgetsae2request.request.CraftRequest;
import com.valtatia.buildinggadgetsae2request.request.RequestStatus;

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
    /**
     * Config text with the section header and one key; one test appends a further key to it.
     */
    static final String NO_AUTO_OPEN = "[buildinggadgetsae2request]\nopenScreenOnRequest = false\n";

    @TempDir
    Path dir;

    static void send(Object packet) {
        NetworkHandler.CHANNEL.sendToServer(packet);
    }

    static boolean anyCpuBusy(TestWorld w) {
        // True when any CPU of the grid's crafting service has a job.
        return w.grid.getCraftingService().getCpus().stream().anyMatch(ICraftingCPU::isBusy);
    }

    @Test
    void declineReturnsWhatThePendingRequestSecured() {
        TestWorld w = new TestWorld(dir, null);
        // The one plank in the network is secured by the request, so stock drops to 0; the decline
        // hands it back, and nothing is built at A.
        w.grid.insert(new ItemStack(Blocks.OAK_PLANKS.asItem(), 1));
        w.holdBuildingGadget();
        CraftRequest declined = w.request(A);
        assertEquals(0, w.stock(Blocks.OAK_PLANKS));
        send(new ConfirmRequestPacket(declined.requestId, false));
        assertEquals(List.of(), w.requests());
        assertEquals(1, w.stock(Blocks.OAK_PLANKS));
        assertEquals(0, w.planksOn(A));
    }

    @Test
    void cancelStopsTheCraftJobAndKeepsSecuredItemsWhenConfiguredSo() {
        TestWorld w = new TestWorld(dir, NO_AUTO_OPEN + "returnSecuredItemsOnCancel = false\n");
        // 100 ticks per craft keep the job running while the test acts on it.
        w.grid.getCraftingService().setCraftingTicks(100);
        w.grid.insert(new ItemStack(Blocks.OAK_PLANKS.asItem(), 1));
        w.holdBuildingGadget();
        CraftRequest r = w.request(A);
        w.tickUntil(() -> r.status == RequestStatus.IN_PROGRESS, 20);
        // By the time the request is IN_PROGRESS, its job for the missing planks has taken one of
        // the 64 cobblestone.
        assertEquals(63, w.stock(Blocks.COBBLESTONE));
        // Someone else crafts the same planks on the other CPU; the cancel leaves that job alone.
        CraftingCpu other = (CraftingCpu) w.grid.getCraftingService().getCpus().stream().filter(c -> !c.isBusy()).findFirst().orElseThrow();
        other.start((CraftingPlan) r.items.get(0).resolvedPlan, 1000, null);

        send(new CancelRequestPacket(r.requestId));
        assertEquals(List.of(), w.requests());
        // The cobblestone taken by the cancelled job is back, making 64 again.
        assertEquals(List.of(other), w.grid.getCraftingService().getCpus().stream().filter(ICraftingCPU::isBusy).toList());
        assertEquals(64, w.stock(Blocks.COBBLESTONE));
        w.host.tick(120);
        // With returnSecuredItemsOnCancel false the secured plank stays out of the network: after
        // 120 ticks the stock holds no planks and A has none.
        assertEquals(0, w.stock(Blocks.OAK_PLANKS));
        assertEquals(0, w.planksOn(A));
    }

    @Test
    void confirmExecuteAndDismissLeaveARequestInAnotherStateAlone() {
        TestWorld w = new TestWorld(dir, NO_AUTO_OPEN);
        w.holdBuildingGadget();
        CraftRequest r = w.request(A);
        // openScreenOnRequest is off, so the request is still CALCULATING; decline, execute and
        // dismiss each expect another state and change nothing.
        send(new ConfirmRequestPacket(r.requestId, false));
        send(new ExecutePendingRequestPacket(r.requestId));
        send(new DismissRequestPacket(r.requestId));
        assertEquals(List.of(r), w.requests());
        assertEquals(RequestStatus.CALCULATING, r.status);
    }

    @Test
    void movingPastTheExecutingRequestTakesAConfirmationAndRequeuesIt() {
        TestWorld w = new TestWorld(dir, NO_AUTO_OPEN);
        w.grid.getCraftingService().setCraftingTicks(100);
        w.holdBuildingGadget();
        CraftRequest a = w.request(A), c = w.request(C);
        w.tickUntil(() -> a.status == RequestStatus.IN_PROGRESS, 20);

        // Moving past the executing head needs the third argument true; with false the order stays
        // a, c and the job keeps running.
        send(new MoveRequestPacket(c.requestId, true, false));
        assertEquals(List.of(a, c), w.requests());
        assertTrue(anyCpuBusy(w));

        send(new MoveRequestPacket(c.requestId, true, true));
        // The confirmed move puts c first, sends a back to QUEUED, stops its job and returns its
        // cobblestone.
        assertEquals(List.of(c, a), w.requests());
        assertEquals(RequestStatus.QUEUED, a.status);
        assertFalse(anyCpuBusy(w));
        assertEquals(64, w.stock(Blocks.COBBLESTONE));

        w.grid.getCraftingService().setCraftingTicks(1);
        // With 1 tick per craft both requests finish and each target gets 3 planks; the first chat
        // line names C, so c completed first.
        w.tickUntil(() -> w.requests().isEmpty(), 400);
        assertEquals(List.of(3, 3), Stream.of(A, C).map(w::planksOn).toList());
        assertTrue(w.chat().get(0).endsWith("[2, 0, -2]."));
    }

    @Test
    void priorityAndCpuLimitAreClampedAndTheOpenSettingApplies() {
        TestWorld w = new TestWorld(dir, null);
        send(new OpenRequestScreenPacket());
        // Each value comes back through RequestListClientCache, and priority is clamped to
        // -1000..1000: 5000 becomes 1000, -5000 becomes -1000, and -7 is kept.
        send(new SetCraftPriorityPacket(5000));
        assertEquals(1000, RequestListClientCache.getCraftPriority());
        send(new SetCraftPriorityPacket(-5000));
        assertEquals(-1000, RequestListClientCache.getCraftPriority());
        send(new SetCraftPriorityPacket(-7));
        assertEquals(-7, RequestListClientCache.getCraftPriority());
        // CPUs per request are clamped to 0..256: 300 becomes 256 and -1 becomes 0.
        send(new SetMaxCpusPerRequestPacket(300));
        assertEquals(256, RequestListClientCache.getMaxCpusPerRequest());
        send(new SetMaxCpusPerRequestPacket(-1));
        assertEquals(0, RequestListClientCache.getMaxCpusPerRequest());

        // Turning the open setting off by packet acts like the config key: the new request stays
        // CALCULATING and f_91080_ stays null.
        send(new SetOpenScreenOnRequestPacket(false));
        w.holdBuildingGadget();
        assertEquals(RequestStatus.CALCULATING, w.request(A).status);
        assertNull(w.host.client.f_91080_);
    }

    @Test
    void moveAtTheEndsOfTheListOrOfAnUnknownRequestChangesNothing() {
        TestWorld w = new TestWorld(dir, null);
        w.holdBuildingGadget();
        CraftRequest a = w.request(A), b = w.request(B);
        // A second argument of true moves towards the head and false towards the tail; a is
        // already first, b already last, and the random id matches no request.
        send(new MoveRequestPacket(a.requestId, true, true));
        send(new MoveRequestPacket(b.requestId, false, true));
        send(new MoveRequestPacket(UUID.randomUUID(), true, true));
        assertEquals(List.of(a, b), w.requests());
    }

    @Test
    void materialListRequestTargetsTheAnchorAndAutoExecutesOnlyWithOne() {
        TestWorld w = new TestWorld(dir, null);
        ItemStack gadget = w.holdPaster(Blocks.OAK_PLANKS);
        send(new RequestCraftPacket());
        // With no anchor set the request has no target and does not auto-execute; declining it
        // removes it, so the next request is again at index 0.
        CraftRequest unanchored = w.requests().get(0);
        assertNull(unanchored.targetPos);
        assertFalse(unanchored.autoExecute);
        send(new ConfirmRequestPacket(unanchored.requestId, false));

        // With the anchor at A, the request targets A, auto-executes and, under the default
        // config, waits for confirmation.
        GadgetNBT.setAnchorPos(gadget, A, Direction.UP);
        send(new RequestCraftPacket());
        CraftRequest r = w.requests().get(0);
        assertEquals(A, r.targetPos);
        assertTrue(r.autoExecute);
        assertEquals(RequestStatus.PENDING_CONFIRMATION, r.status);
    }

    @Test
    void materialListRequestDoesNotAutoExecuteWhenTheConfigSaysSo() {
        // autoExecuteOnComplete false wins over the anchor, so the anchored request still does not
        // auto-execute.
        TestWorld w = new TestWorld(dir, "[buildinggadgetsae2request]\nautoExecuteOnComplete = false\n");
        GadgetNBT.setAnchorPos(w.holdPaster(Blocks.OAK_PLANKS), A, Direction.UP);
        send(new RequestCraftPacket());
        assertFalse(w.requests().get(0).autoExecute);
    }
}
