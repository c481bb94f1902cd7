// Stand-in for AE2 15's ICraftingCPU: one crafting CPU of a grid.
package appeng.api.networking.crafting;

import appeng.api.config.CpuSelectionMode;

public interface ICraftingCPU {
    boolean isBusy();

    /** Null when idle. */
    CraftingJobStatus getJobStatus();

    /** Stops the current job (if any) and gives its inputs back to storage. */
    void cancelJob();

    CpuSelectionMode getSelectionMode();
}
