/*
 * Collects the AE2 crafting CPUs that are idle and whose selection mode admits machine-issued
 * jobs, and counts them by taking the size of that same list.
 */
package com.valtatia.buildinggadgetsae2request.compat.ae2;

import appeng.api.config.CpuSelectionMode;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.crafting.ICraftingService;

import java.util.ArrayList;
import java.util.List;

public final class AE2CraftingCpuUtil {
    private AE2CraftingCpuUtil() {
    }

    public static List<ICraftingCPU> getIdleUsableCpus(ICraftingService craftingService) {
        List<ICraftingCPU> result = new ArrayList<>();
        // A null service yields an empty list, so the count is zero.
        if (craftingService == null) {
            return result;
        }

        for (ICraftingCPU cpu : craftingService.getCpus()) {
            CpuSelectionMode mode = cpu.getSelectionMode();
            // Only ANY and MACHINE_ONLY pass; every other mode is skipped, as are busy CPUs.
            boolean canUse = mode == CpuSelectionMode.ANY || mode == CpuSelectionMode.MACHINE_ONLY;
            if (canUse && !cpu.isBusy()) {
                result.add(cpu);
            }
        }
        return result;
    }

    public static int countIdleUsableCpus(ICraftingService craftingService) {
        return getIdleUsableCpus(craftingService).size();
    }
}
