// Stand-in for AE2 15's ICraftingService: a grid's autocrafting: CPUs, calculations and job submission.
package appeng.api.networking.crafting;

import java.util.Set;
import java.util.concurrent.Future;

import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import net.minecraft.world.level.Level;

public interface ICraftingService {
    Set<ICraftingCPU> getCpus();

    /** True while some CPU is crafting this key. */
    boolean isRequesting(AEKey what);

    Future<ICraftingPlan> beginCraftingCalculation(Level level, ICraftingSimulationRequester simRequester,
            AEKey what, long amount, CalculationStrategy strategy);

    ICraftingSubmitResult submitJob(ICraftingPlan job, ICraftingRequester requestingMachine, ICraftingCPU target,
            boolean prioritizePower, IActionSource src);
}
