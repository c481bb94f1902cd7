/*
 * Checks that in AUTO trigger mode a building, exchanging or copy-paste gadget that lacks
 * materials has its use cancelled and turned into an AE2 request, and that the gadget still acts
 * in the cases the mixins must leave alone. Each test builds a fresh TestWorld in the temporary
 * folder and holds a gadget. It then calls use, which reports whether the gadget queued a build of
 * its own. Requests are read back from the world, and the trigger mode is switched by sending
 * SetTriggerModePacket over NetworkHandler.CHANNEL as the client would.
 */
package com.valtatia.buildinggadgetsae2request.mixin;

import static org.junit.jupiter.api.Assertions.*;

import com.direwolf20.buildinggadgets2.BuildingGadgets2;
import com.direwolf20.buildinggadgets2.common.events.ServerTickHandler;
import com.direwolf20.buildinggadgets2.util.DimBlockPos;
import com.direwolf20.buildinggadgets2.util.GadgetNBT;
import com.valtatia.buildinggadgetsae2request.TestWorld;
import com.valtatia.buildinggadgetsae2request.client.RequestListClientCache;
import com.valtatia.buildinggadgetsae2request.network.NetworkHandler;
import com.valtatia.buildinggadgetsae2request.network.SetTriggerModePacket;
import com.valtatia.buildinggadgetsae2request.request.GadgetType;
import com.valtatia.buildinggadgetsae2request.request.TriggerMode;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** AUTO trigger mode: the gadget mixins cancel a short gadget use and start a request instead. */
class AutoTriggerMixinTest {
    @TempDir
    Path dir;

    /** Looks at pos from above, uses the held item with no key held; returns how many builds the gadget queued. */
    private static int use(TestWorld w, BlockPos pos) {
        // buildMap is read statically and may keep entries from earlier uses, so the result is the
        // growth in its size: 0 means the use was intercepted and 1 means the gadget queued its
        // own build.
        int before = ServerTickHandler.buildMap.size();
        w.lookAt(pos, Direction.UP);
        w.use(null);
        return ServerTickHandler.buildMap.size() - before;
    }

    @Test
    void eachGadgetShortOfMaterialsStartsARequestInsteadOfActing() {
        TestWorld w = new TestWorld(dir, null);
        ItemStack building = w.holdBuildingGadget();
        assertEquals(0, use(w, new BlockPos(5, 64, 5)));

        // The exchanger needs blocks to replace, so a stone floor is laid first; its request asks
        // for 9 planks, as the last assertion shows.
        ItemStack exchanger = w.hold(TestWorld.gadget(BuildingGadgets2.GADGET_EXCHANGING, Blocks.OAK_PLANKS));
        w.stoneFloor(new BlockPos(10, 64, 10));
        assertEquals(0, use(w, new BlockPos(10, 64, 10)));

        ItemStack paste = w.holdPaster(Blocks.OAK_PLANKS, Blocks.OAK_PLANKS);
        assertEquals(0, use(w, new BlockPos(20, 64, 20)));

        // Requests keep the order in which they were made, so the three gadget types and UUIDs
        // line up with the three uses above.
        assertEquals(List.of(GadgetType.BUILDING, GadgetType.EXCHANGE, GadgetType.COPY_PASTE),
                w.requests().stream().map(r -> r.gadgetType).toList());
        assertEquals(List.of(GadgetNBT.getUUID(building), GadgetNBT.getUUID(exchanger), GadgetNBT.getUUID(paste)),
                w.requests().stream().map(r -> r.gadgetUuid).toList());
        assertEquals(new BlockPos(10, 64, 10), w.requests().get(1).targetPos);
        assertEquals(9, w.requests().get(1).items.get(0).amount);
    }

    @Test
    void theGadgetActsItselfWithNoGridInCreativeWithNothingShortOrInKeybindMode() {
        TestWorld w = new TestWorld(dir, null);
        ItemStack g = w.holdBuildingGadget();
        // Bound to a position away from TestWorld.AP, the gadget reaches no grid and builds by
        // itself; the binding is restored afterwards for the next cases.
        GadgetNBT.setBoundPos(g, new DimBlockPos(Level.OVERWORLD, new BlockPos(50, 64, 50)));
        assertEquals(1, use(w, new BlockPos(1, 64, 5)), "no grid");
        GadgetNBT.setBoundPos(g, new DimBlockPos(Level.OVERWORLD, TestWorld.AP));

        // creative is reset afterwards so the later cases are short of material again.
        w.player.creative = true;
        assertEquals(1, use(w, new BlockPos(2, 64, 5)), "creative");
        w.player.creative = false;

        // Three planks in slot 1 of f_35974_ leave the building gadget short of nothing; the slot
        // is set back to ItemStack.f_41583_ afterwards so the keybind case is short again.
        w.player.m_150109_().f_35974_.set(1, new ItemStack(Blocks.OAK_PLANKS.asItem(), 3));
        assertEquals(1, use(w, new BlockPos(3, 64, 5)), "three planks held");
        w.player.m_150109_().f_35974_.set(1, ItemStack.f_41583_);

        NetworkHandler.CHANNEL.sendToServer(new SetTriggerModePacket(TriggerMode.KEYBIND));
        assertEquals(1, use(w, new BlockPos(4, 64, 5)), "keybind mode");
        // None of the four uses made a request.
        assertTrue(w.requests().isEmpty());
    }

    @Test
    void atTheRequestLimitTheGadgetActsItself() {
        // The config text is a section header and one key, limiting the server to one concurrent
        // request.
        TestWorld w = new TestWorld(dir, "[buildinggadgetsae2request]\nmaxConcurrentRequests = 1\n");
        w.holdBuildingGadget();
        assertEquals(0, use(w, new BlockPos(5, 64, 5)));
        // With the one allowed request taken, the second short use falls through to the gadget.
        assertEquals(1, use(w, new BlockPos(8, 64, 5)));
        assertEquals(1, w.requests().size());
    }

    @Test
    void pasteWithAnActiveRequestResendsTheListAndCopyModeIsNeverIntercepted() {
        TestWorld w = new TestWorld(dir, null);
        ItemStack g = w.holdPaster(Blocks.OAK_PLANKS, Blocks.OAK_PLANKS);
        BlockPos target = new BlockPos(20, 64, 20);
        assertEquals(0, use(w, target));
        assertEquals(1, w.requests().size());

        // Even in KEYBIND mode the active request wins: no paste, no second request, a fresh list on the client.
        NetworkHandler.CHANNEL.sendToServer(new SetTriggerModePacket(TriggerMode.KEYBIND));
        // The client cache is first emptied, so the check below can only pass if this use made the
        // server send its request list again.
        RequestListClientCache.update(0, 3, TriggerMode.KEYBIND, true, false, true, false, false, 0, 0, List.of());
        assertEquals(0, use(w, target));
        assertEquals(1, w.requests().size());
        assertEquals(w.requests().get(0).requestId, RequestListClientCache.getRequests().get(0).requestId);

        NetworkHandler.CHANNEL.sendToServer(new SetTriggerModePacket(TriggerMode.AUTO));
        // In copy mode the use is not intercepted: the request count stays at one, while what the
        // gadget itself did is not checked.
        GadgetNBT.setMode(g, "buildinggadgets2:copy");
        use(w, new BlockPos(30, 64, 30));
        assertEquals(1, w.requests().size());
    }
}
