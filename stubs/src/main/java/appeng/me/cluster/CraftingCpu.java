// Stand-in for AE2 15's crafting CPU cluster: runs one submitted job over a few ticks, then inserts its
// outputs into the grid's storage and becomes idle.
package appeng.me.cluster;

import appeng.api.config.Actionable;
import appeng.api.config.CpuSelectionMode;
import appeng.api.networking.crafting.CraftingJobStatus;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.crafting.CraftingPlan;
import appeng.me.service.StorageService;

public class CraftingCpu implements ICraftingCPU {
    private final StorageService storage;
    private final CpuSelectionMode mode;
    private final String name;

    private CraftingPlan job;
    private int ticksLeft;
    private Integer priority;

    public CraftingCpu(StorageService storage, CpuSelectionMode mode, String name) {
        this.storage = storage;
        this.mode = mode;
        this.name = name;
    }

    /** Starts a job whose inputs were already taken from storage. */
    public void start(CraftingPlan plan, int ticks, Integer priority) {
        this.job = plan;
        this.ticksLeft = ticks;
        this.priority = priority;
    }

    public void tick() {
        if (job != null && --ticksLeft <= 0) {
            end(job.outputs());
        }
    }

    @Override
    public boolean isBusy() {
        return job != null;
    }

    @Override
    public CraftingJobStatus getJobStatus() {
        return job == null ? null : new CraftingJobStatus(job.finalOutput());
    }

    @Override
    public void cancelJob() {
        if (job != null) {
            end(job.usedItems());
        }
    }

    @Override
    public CpuSelectionMode getSelectionMode() {
        return mode;
    }

    /** The running job's plan; null when idle. */
    public CraftingPlan getJob() {
        return job;
    }

    /** Priority of the last job submitted here (from CraftPriorityApi.withPriority); null if none was set. */
    public Integer getPriority() {
        return priority;
    }

    /** The CPU becomes idle and the given items go into storage. */
    private void end(KeyCounter items) {
        job = null;
        for (AEKey key : items.keySet()) {
            storage.insert(key, items.get(key), Actionable.MODULATE, null);
        }
    }

    @Override
    public String toString() {
        return "CraftingCpu[" + name + ", " + mode + (job != null ? ", crafting " + job.finalOutput() : ", idle") + "]";
    }
}
