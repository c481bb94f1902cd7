package com.valtatia.buildinggadgetsae2request.request.service;

import static com.valtatia.buildinggadgetsae2request.request.service.RequestLifecycleTest.confirmed;
import static com.valtatia.buildinggadgetsae2request.request.service.RequestLifecycleTest.world;
import static org.junit.jupiter.api.Assertions.*;

import appeng.blockentity.networking.WirelessAccessPointBlockEntity;

import com.valtatia.buildinggadgetsae2request.TestWorld;
import com.valtatia.buildinggadgetsae2request.client.RequestListClientCache;
import com.valtatia.buildinggadgetsae2request.request.CraftRequest;
import com.valtatia.buildinggadgetsae2request.request.RequestStatus;
import com.valtatia.buildinggadgetsae2request.request.store.PlayerRequestStore;
import com.valtatia.buildinggadgetsae2request.request.store.PlayerRequests;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RequestRestartTest {
    @TempDir
    Path dir;

    private static PlayerRequests loaded(TestWorld w) {
        return PlayerRequestStore.get(w.host.level).getOrCreate(w.player.m_20148_());
    }

    @Test
    void aRequestSurvivesARestartAndIsBuiltWhenItsOwnerLogsIn() {
        TestWorld w = world(dir, null);
        w.holdBuildingGadget();
        BlockPos a = new BlockPos(5, 63, 5);
        CraftRequest before = confirmed(w, a);
        w.tickUntil(() -> before.status == RequestStatus.IN_PROGRESS, 5);

        w.host.restart();
        // The stand-in does not save grids: the access point comes back on the same grid, its CPU still crafting.
        w.host.level.setBlockEntity(new WirelessAccessPointBlockEntity(TestWorld.AP, w.grid));
        CraftRequest request = loaded(w).requests.get(0);
        assertEquals(before.requestId, request.requestId);
        // The loaded item has no CPU handle: the network still crafting planks keeps it in progress.
        w.host.tick();
        assertEquals(RequestStatus.IN_PROGRESS, request.status);
        // With the owner offline the planks are crafted and put back in the network; the build waits for the login.
        w.tickUntil(() -> request.pendingExecution, 10);
        assertEquals(RequestStatus.DELIVERING, request.status);
        assertEquals(4, w.stock(Blocks.OAK_PLANKS));
        assertEquals(0, w.planksOn(a));

        // Another restart while it waits: the planks already went back and are not returned twice.
        w.host.restart();
        w.host.level.setBlockEntity(new WirelessAccessPointBlockEntity(TestWorld.AP, w.grid));
        CraftRequest waiting = loaded(w).requests.get(0);
        w.tickUntil(() -> waiting.pendingExecution, 5);
        assertEquals(4, w.stock(Blocks.OAK_PLANKS));

        ServerPlayer player = w.host.join("Steve");
        assertEquals("DELIVERING", RequestListClientCache.getRequests().get(0).status);
        assertEquals("Your AE2 request is complete: building at overworld [5, 63, 5].",
                player.messages.get(0).getString());
        w.tickUntil(() -> waiting.status == RequestStatus.COMPLETED, 5);
        assertEquals(3, w.planksOn(a));
        assertEquals(1, w.stock(Blocks.OAK_PLANKS));
        // The logout ended the watch that the request screen began: the completion is not pushed.
        assertEquals("DELIVERING", RequestListClientCache.getRequests().get(0).status);
    }
}
