/*
 * Checks that, with the ae2craftpriority mod loaded, a request's crafting job carries the
 * configured craftPriority only while boostPriorityWithAE2CraftPriority is on. jobPriority starts
 * one building request through RequestLifecycleTest's helpers, then waits until an item is in
 * progress. It reads the priority from the CPU assigned to the first item.
 */
package com.valtatia.buildinggadgetsae2request.request.service;

import static com.valtatia.buildinggadgetsae2request.request.service.RequestLifecycleTest.confirmed;
import static com.valtatia.buildinggadgetsae2request.request.service.RequestLifecycleTest.world;
import static org.junit.jupiter.api.Assertions.*;

import appeng.me.cluster.CraftingCpu;

import com.valtatia.ae2craftpriority.api.CraftPriorityApi;
import com.valtatia.buildinggadgetsae2request.TestWorld;
import com.valtatia.buildinggadgetsae2request.request.CraftRequest;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** With the AE2 Crafting Priority mod loaded. */
class CraftPriorityTest {
    @TempDir
    Path dir;

    /** Starts one building request and returns the priority its CPU job carries. */
    private static Integer jobPriority(TestWorld w) {
        w.holdBuildingGadget();
        CraftRequest request = confirmed(w, new BlockPos(5, 63, 5));
        w.tickUntil(request::hasAnyInProgress, 5);
        // The first item's assignedCpu is the CPU that took the job the request submitted.
        CraftingCpu cpu = (CraftingCpu) request.items.get(0).assignedCpu;
        assertTrue(cpu.isBusy());
        // The scope is closed again after the submit.
        assertNull(CraftPriorityApi.currentPriority());
        return cpu.getPriority();
    }

    @Test
    void jobsCarryTheCraftPriorityOnlyWhileBoostingIsEnabled() {
        // The two worlds in one test need separate folders, hence "on" and "off" under the
        // temporary directory; with boosting turned off the job has no priority.
        assertEquals(7, jobPriority(world(dir.resolve("on"), "craftPriority = 7\n", "ae2craftpriority")));
        assertNull(jobPriority(world(dir.resolve("off"),
                "craftPriority = 7\nboostPriorityWithAE2CraftPriority = false\n", "ae2craftpriority")));
    }
}
