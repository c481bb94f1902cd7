// Stand-in for an AE2 15 processing/crafting pattern: one step turns the inputs into outputAmount of output.
package appeng.crafting;

import java.util.List;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

public record Pattern(AEKey output, long outputAmount, List<GenericStack> inputs) {
}
