// Stand-in for AE2 15's crafting plan: a calculated job. outputs = everything inserted when the job ends
// (the final product plus leftovers of rounded-up steps).
package appeng.crafting;

import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;

public record CraftingPlan(GenericStack finalOutput, KeyCounter usedItems, KeyCounter missingItems,
        KeyCounter outputs) implements ICraftingPlan {
}
