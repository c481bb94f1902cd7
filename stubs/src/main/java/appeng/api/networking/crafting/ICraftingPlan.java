// Stand-in for AE2 15's ICraftingPlan: the result of a crafting calculation.
package appeng.api.networking.crafting;

import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;

public interface ICraftingPlan {
    /** The requested key and the amount this plan will deliver. */
    GenericStack finalOutput();

    /** What storage lacks for this plan; empty when it can be submitted. */
    KeyCounter missingItems();
}
