/*
 * Tests how a request key press on a held building gadget becomes a craft request, each case on a
 * TestWorld built from a temp folder and a config text (null in some cases). The cases cover a
 * KEYBIND request left waiting for confirmation, an anchored request that crafts and builds with
 * the screen setting off, the gadget running directly when nothing is short or no grid is reached,
 * and the limits on duplicate targets and on the number of requests. Chat lines are compared as
 * exact texts and in order.
 */
package com.valtatia.buildinggadgetsae2request.request.service;

import static org.junit.jupiter.api.Assertions.*;

import com.direwolf20.buildinggadgets2.BuildingGadgets2;
import com.direwolf20.buildinggadgets2.util.GadgetNBT;
import com.valtatia.buildinggadgetsae2request.TestWorld;
import com.valtatia.buildinggadgetsae2request.request.CraftRequest;
import com.valtatia.buildinggadgetsae2request.request.GadgetType;
import com.valtatia.buildinggadgetsae2request.request.RequestStatus;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartRequestTest {
    /**
     * Three distinct targets around the origin; C serves as the request that goes over the limit.
     */
    static final BlockPos A = new BlockPos(2, 0, 2), B = new BlockPos(-2, 0, 2), C = new BlockPos(2, 0, -2);

    @TempDir
    Path dir;

    @Test
    void requestKeyStartsAPendingRequestForTheLookedAtBlock() {
        // With defaultTriggerMode KEYBIND the request is still in PENDING_CONFIRMATION after ten
        // ticks instead of moving on to crafting.
        TestWorld w = new TestWorld(dir, "[buildinggadgetsae2request]\ndefaultTriggerMode = \"KEYBIND\"\n");
        ItemStack gadget = w.holdBuildingGadget();
        // One plank in slot 1 makes the request subtract what the player already carries from the
        // three the build needs.
        w.player.m_150109_().f_35974_.set(1, new ItemStack(Blocks.OAK_PLANKS.asItem(), 1));
        w.request(A);
        w.host.tick(10);

        CraftRequest r = w.requests().get(0);
        assertEquals(1, w.requests().size());
        assertEquals(RequestStatus.PENDING_CONFIRMATION, r.status);
        assertEquals(GadgetType.BUILDING, r.gadgetType);
        assertEquals(GadgetNBT.getUUID(gadget), r.gadgetUuid);
        assertEquals(A, r.targetPos);
        assertEquals(Direction.UP, r.targetFace);
        assertEquals(2, r.items.get(0).amount); // 3 planks, 1 held
        assertEquals(1, w.player.m_150109_().f_35974_.get(1).getCount()); // the gadget itself did not run
        assertEquals(List.of(), w.chat());
    }

    @Test
    void withAutoOpenOffTheAnchoredRequestCraftsAndBuildsWithoutTheScreen() {
        TestWorld w = new TestWorld(dir, "[buildinggadgetsae2request]\nopenScreenOnRequest = false\n");
        ItemStack gadget = w.holdBuildingGadget();
        // The anchor at A overrides the looked-at block: the request targets A, and when done A
        // holds 3 planks and B none.
        GadgetNBT.setAnchorPos(gadget, A, Direction.UP);
        CraftRequest r = w.request(B);
        assertEquals(RequestStatus.CALCULATING, r.status);
        assertEquals(A, r.targetPos);
        // No client screen was opened, since openScreenOnRequest is false.
        assertNull(w.host.client.f_91080_);
        // A finished request leaves the list, so an empty list marks completion.
        w.tickUntil(() -> w.requests().isEmpty(), 200);
        assertEquals(3, w.planksOn(A));
        assertEquals(0, w.planksOn(B));
    }

    @Test
    void theGadgetRunsDirectlyWhenNothingIsShortOrThereIsNoGrid() {
        TestWorld w = new TestWorld(dir, null);
        w.holdBuildingGadget();
        // Three planks in the grid cover the build, so no request is made and the gadget takes
        // them from the network, leaving stock at 0.
        w.grid.insert(new ItemStack(Blocks.OAK_PLANKS.asItem(), 3));
        w.request(A);
        w.host.tick(5);
        assertEquals(3, w.planksOn(A));
        assertEquals(0, w.stock(Blocks.OAK_PLANKS));

        // A fresh gadget, not bound to any network, with planks set as its block, builds from the
        // 3 planks in slot 1 and empties it.
        w.hold(new ItemStack(BuildingGadgets2.GADGET_BUILDING));
        GadgetNBT.setGadgetBlockState(w.player.getMainHandItem(), Blocks.OAK_PLANKS.m_49966_());
        w.player.m_150109_().f_35974_.set(1, new ItemStack(Blocks.OAK_PLANKS.asItem(), 3));
        w.request(B);
        w.host.tick(5);
        assertEquals(3, w.planksOn(B));
        assertTrue(w.player.m_150109_().f_35974_.get(1).m_41619_());

        // Neither attempt leaves a request; the two chat lines follow the order of the attempts.
        assertEquals(List.of(), w.requests());
        assertEquals(List.of("You and the network already have everything needed.",
                "The gadget is not bound to a reachable AE2 network."), w.chat());
    }

    @Test
    void aGadgetAndTargetIsRequestedOnceAndTheLimitIsReportedInChat() {
        TestWorld w = new TestWorld(dir, null);
        ItemStack first = w.holdBuildingGadget();
        w.request(A);
        // The repeat for the same gadget and target is dropped without a chat line, since chat
        // ends with only the limit message.
        w.request(A);
        assertEquals(1, w.requests().size());
        w.holdBuildingGadget();
        w.request(A); // another gadget may request the same target
        w.hold(first);
        // Back on the first gadget, B is a new target, so it counts as a third request.
        w.request(B);
        assertEquals(3, w.requests().size());
        // The fourth request is refused: three stay, none targets C, and the limit message is the
        // single chat line.
        w.request(C);
        w.host.tick(5);
        assertEquals(3, w.requests().size());
        assertFalse(w.requests().stream().anyMatch(r -> C.equals(r.targetPos)));
        assertEquals(List.of("You already have the most requests allowed."), w.chat());
    }
}
