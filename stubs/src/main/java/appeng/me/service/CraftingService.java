// Stand-in for AE2 15's grid crafting service: patterns, CPUs, calculations (finished on the grid's next
// tick) and job submission.
package appeng.me.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import appeng.api.config.Actionable;
import appeng.api.config.CpuSelectionMode;
import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.crafting.CraftingSubmitErrorCode;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingRequester;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.crafting.ICraftingSimulationRequester;
import appeng.api.networking.crafting.ICraftingSubmitResult;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.crafting.CraftingCalculation;
import appeng.crafting.CraftingPlan;
import appeng.crafting.Pattern;
import appeng.me.cluster.CraftingCpu;
import com.valtatia.ae2craftpriority.api.CraftPriorityApi;
import net.minecraft.world.level.Level;

/**
 * Nothing here runs on its own: the host calls tick, which first completes the pending
 * calculations and then ticks each CPU in the order it was added.
 */
public class CraftingService implements ICraftingService {
    private record Calculation(CompletableFuture<ICraftingPlan> future, AEKey what, long amount) {
    }

    private final StorageService storage;
    private final Map<AEKey, Pattern> patterns = new LinkedHashMap<>();
    private final List<CraftingCpu> cpus = new ArrayList<>();
    private final List<Calculation> calculations = new ArrayList<>();
    private int craftingTicks = 3;

    public CraftingService(StorageService storage) {
        this.storage = storage;
    }

    public void addPattern(Pattern pattern) {
        patterns.put(pattern.output(), pattern);
    }

    public CraftingCpu addCpu(CpuSelectionMode mode, String name) {
        CraftingCpu cpu = new CraftingCpu(storage, mode, name);
        cpus.add(cpu);
        return cpu;
    }

    /** How many ticks a CPU takes for one job. */
    public void setCraftingTicks(int ticks) {
        this.craftingTicks = ticks;
    }

    /** Finishes the calculations begun before this tick, then advances every CPU. */
    public void tick() {
        List<Calculation> due = new ArrayList<>(calculations);
        calculations.clear();
        for (Calculation c : due) {
            if (!c.future().isDone()) {
                c.future().complete(CraftingCalculation.plan(patterns, storage, c.what(), c.amount()));
            }
        }
        for (CraftingCpu cpu : cpus) {
            cpu.tick();
        }
    }

    @Override
    public Set<ICraftingCPU> getCpus() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(cpus));
    }

    @Override
    public boolean isRequesting(AEKey what) {
        for (CraftingCpu cpu : cpus) {
            if (cpu.getJob() != null && cpu.getJob().finalOutput().what().equals(what)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Future<ICraftingPlan> beginCraftingCalculation(Level level, ICraftingSimulationRequester simRequester,
            AEKey what, long amount, CalculationStrategy strategy) {
        CompletableFuture<ICraftingPlan> future = new CompletableFuture<>();
        // level, simRequester and strategy are ignored; AE2 uses the strategy to choose between
        // reporting missing items and crafting less, while this plan is simply computed from
        // patterns and storage on the next tick.
        calculations.add(new Calculation(future, what, amount));
        return future;
    }

    @Override
    public ICraftingSubmitResult submitJob(ICraftingPlan job, ICraftingRequester requestingMachine,
            ICraftingCPU target, boolean prioritizePower, IActionSource src) {
        // requestingMachine and prioritizePower are unused, and a null target fails below with
        // CPU_OFFLINE, whereas AE2 picks an idle CPU itself when no target is given.
        CraftingPlan plan = (CraftingPlan) job;
        if (!plan.missingItems().isEmpty()) {
            return result(CraftingSubmitErrorCode.INCOMPLETE_PLAN);
        }
        // The mod always names the CPU (one of this grid's idle ones when it picked it).
        if (!cpus.contains(target)) {
            return result(CraftingSubmitErrorCode.CPU_OFFLINE);
        }
        CraftingCpu cpu = (CraftingCpu) target;
        if (cpu.isBusy()) {
            return result(CraftingSubmitErrorCode.CPU_BUSY);
        }
        for (AEKey key : plan.usedItems().keySet()) {
            if (storage.count(key) < plan.usedItems().get(key)) {
                return result(CraftingSubmitErrorCode.MISSING_INGREDIENT);
            }
        }
        for (AEKey key : plan.usedItems().keySet()) {
            storage.extract(key, plan.usedItems().get(key), Actionable.MODULATE, src);
        }
        cpu.start(plan, craftingTicks, CraftPriorityApi.currentPriority());
        return result(null);
    }

    private static ICraftingSubmitResult result(CraftingSubmitErrorCode code) {
        return () -> code;
    }
}
