/*
 * Checks how PlayerRequestStore writes and reads each player's requests and settings. One case
 * stores a request and overrides through a MinecraftServer on a temp folder, stops it, starts a
 * second server on the same folder and compares field by field. Another edits a saved tag by hand
 * with unknown enum names and a key that is not a UUID, then loads it with
 * PlayerRequestStore.load. The last checks that a player who only has defaults is left out of the
 * written tag.
 */
package com.valtatia.buildinggadgetsae2request.request.store;

import static org.junit.jupiter.api.Assertions.*;

import com.direwolf20.buildinggadgets2.util.DimBlockPos;
import com.valtatia.buildinggadgetsae2request.request.*;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerRequestStoreTest {
    @TempDir
    Path world;

    /**
     * Builds a RequestItem whose craftAmount is one less than amount (40 gives 39, checked after
     * reload), then sets status and securedAmount, which the constructor does not take.
     */
    private static RequestItem item(ItemStack stack, long amount, ItemStatus status, long secured) {
        RequestItem it = new RequestItem(stack, appeng.api.stacks.AEItemKey.of(stack), amount, amount - 1);
        it.status = status;
        it.securedAmount = secured;
        return it;
    }

    @Test
    void requestsAndSettingsComeBackAfterARestart() {
        UUID player = UUID.randomUUID();
        // An AXIS X log is not the default state, so the later assertSame shows the exact state
        // survives; block states are shared instances, so an equal state is also the same object.
        BlockState log = Blocks.OAK_LOG.m_49966_().m_61124_(BlockStateProperties.AXIS, Direction.Axis.X);
        // Each field gets a distinct value (EXCHANGE, bound inventory in the overworld but
        // dimension nether, WEST, autoExecute false, game time 1234) so a dropped or swapped field
        // on load fails an assert.
        CraftRequest saved = new CraftRequest(UUID.randomUUID(), player, GadgetType.EXCHANGE, UUID.randomUUID(),
                new DimBlockPos(Level.OVERWORLD, new BlockPos(1, 64, 2)), Level.NETHER,
                new BlockPos(10, 70, -5), Direction.WEST, false, 1234L);
        saved.status = RequestStatus.IN_PROGRESS;
        saved.note = "message.buildinggadgetsae2request.note.target_too_far";
        saved.noteArg = "minecraft:overworld [1, 2, 3]";
        saved.executionPending = true;
        // A fully secured DONE item and a QUEUED item with nothing secured; only the second has
        // its status changed on load.
        saved.items.add(item(new ItemStack(Blocks.STONE.asItem(), 1), 40, ItemStatus.DONE, 40));
        saved.items.add(item(new ItemStack(Blocks.GLASS.asItem(), 1), 7, ItemStatus.QUEUED, 0));
        saved.ghostPreview = List.of(new GhostBlockEntry(new BlockPos(10, 71, -5), log));
        saved.ghostPreviewMin = new BlockPos(10, 71, -5);
        saved.ghostPreviewMax = new BlockPos(12, 73, -5);

        MinecraftServer server = new MinecraftServer(world);
        PlayerRequestStore store = PlayerRequestStore.get(server.m_129783_());
        PlayerRequests requests = store.getOrCreate(player);
        // Four overrides are set; openScreenOnRequest and ghostPreviewAlwaysShown stay unset so
        // the load can be checked to keep them null rather than filling in a default.
        requests.triggerMode = TriggerMode.KEYBIND;
        requests.craftPriorityOverride = -5;
        requests.maxCpusPerRequestOverride = 2;
        requests.ghostPreviewEnabledOverride = false;
        requests.requests.add(saved);
        store.m_77762_();
        server.stop();

        // A new server on the same folder reads what the first one wrote; it is stopped before the
        // asserts, which use only the loaded objects.
        server = new MinecraftServer(world);
        PlayerRequests loaded = PlayerRequestStore.get(server.m_129783_()).getOrCreate(player);
        server.stop();
        assertEquals(TriggerMode.KEYBIND, loaded.triggerMode);
        assertEquals(-5, loaded.craftPriorityOverride);
        assertEquals(2, loaded.maxCpusPerRequestOverride);
        assertEquals(false, loaded.ghostPreviewEnabledOverride);
        assertNull(loaded.openScreenOnRequestOverride);
        assertNull(loaded.ghostPreviewAlwaysShownOverride);

        CraftRequest back = loaded.requests.get(0);
        assertEquals(saved.requestId, back.requestId);
        assertEquals(GadgetType.EXCHANGE, back.gadgetType);
        assertEquals(saved.gadgetUuid, back.gadgetUuid);
        assertEquals(new BlockPos(1, 64, 2), back.boundInventory.blockPos);
        // assertSame holds because the loaded dimension key resolves to the same constant as
        // Level.NETHER.
        assertSame(Level.NETHER, back.dimension);
        assertEquals(new BlockPos(10, 70, -5), back.targetPos);
        assertEquals(Direction.WEST, back.targetFace);
        assertFalse(back.autoExecute);
        assertEquals(RequestStatus.IN_PROGRESS, back.status);
        assertEquals(1234L, back.createdGameTime);
        assertEquals(saved.note, back.note);
        assertEquals(saved.noteArg, back.noteArg);
        assertTrue(back.executionPending);
        assertEquals(Blocks.STONE.asItem(), back.items.get(0).displayStack.m_41720_());
        assertEquals(40, back.items.get(0).amount);
        assertEquals(39, back.items.get(0).craftAmount);
        assertEquals(40, back.items.get(0).securedAmount);
        assertEquals(ItemStatus.DONE, back.items.get(0).status);
        assertEquals(saved.items.get(0).itemKey, back.items.get(0).itemKey);
        // A QUEUED item has lost its CPU job on restart, so it is calculated again.
        assertEquals(ItemStatus.CALCULATING, back.items.get(1).status);
        assertSame(log, back.ghostPreview.get(0).state);
        assertEquals(new BlockPos(10, 71, -5), back.ghostPreview.get(0).worldPos);
        assertEquals(saved.ghostPreviewMax, back.ghostPreviewMax);
    }

    @Test
    void loadFallsBackOnUnknownNamesAndSkipsBadPlayerKeys() {
        UUID player = UUID.randomUUID();
        // Dimension, target position, face and bound inventory are all null, so saving must omit
        // them and loading must give null back.
        CraftRequest request = new CraftRequest(UUID.randomUUID(), player, GadgetType.BUILDING, UUID.randomUUID(),
                null, null, null, null, true, 0L);
        request.items.add(item(new ItemStack(Blocks.STONE.asItem(), 1), 3, ItemStatus.DONE, 3));
        PlayerRequests requests = new PlayerRequests(TriggerMode.KEYBIND);
        requests.requests.add(request);
        CompoundTag playerTag = requests.save();
        // Each enum field below gets a name its enum lacks: trigger mode, gadget type, request
        // status and item status.
        playerTag.m_128359_("triggerMode", "SOMETIMES");
        CompoundTag requestTag = ((ListTag) playerTag.m_128437_("requests", 10)).m_128728_(0);
        requestTag.m_128359_("gadgetType", "HAMMER");
        requestTag.m_128359_("status", "LOST");
        requestTag.m_128437_("items", 10).m_128728_(0).m_128359_("status", "MISPLACED");

        CompoundTag players = new CompoundTag();
        players.m_128365_(player.toString(), playerTag);
        // A second entry whose key is not a UUID; the load skips it, leaving one player.
        players.m_128365_("not-a-uuid", requests.save());
        CompoundTag root = new CompoundTag();
        root.m_128365_("players", players);

        PlayerRequestStore store = PlayerRequestStore.load(root);
        assertEquals(1, store.allPlayerRequests().size());
        PlayerRequests loaded = store.getOrCreate(player);
        // Each unknown name falls back: AUTO, COPY_PASTE, FAILED and EXCLUDED_INSUFFICIENT.
        assertEquals(TriggerMode.AUTO, loaded.triggerMode);
        CraftRequest back = loaded.requests.get(0);
        assertEquals(GadgetType.COPY_PASTE, back.gadgetType);
        assertEquals(RequestStatus.FAILED, back.status);
        assertEquals(ItemStatus.EXCLUDED_INSUFFICIENT, back.items.get(0).status);
        assertNull(back.dimension);
        assertNull(back.targetFace);
        assertNull(back.boundInventory);
    }

    @Test
    void playersWithNothingWorthSavingAreNotWritten() {
        PlayerRequestStore store = new PlayerRequestStore();
        UUID idle = UUID.randomUUID();
        UUID tuned = UUID.randomUUID();
        // getOrCreate alone leaves the idle player on defaults; the tuned player gets one
        // override, and false counts as set because unset is null.
        store.getOrCreate(idle);
        store.getOrCreate(tuned).openScreenOnRequestOverride = false;
        // Writing the store into an empty tag and reading its players compound shows only the
        // tuned player's key.
        CompoundTag players = store.m_7176_(new CompoundTag()).m_128469_("players");
        assertEquals(java.util.Set.of(tuned.toString()), players.m_128431_());
    }
}
