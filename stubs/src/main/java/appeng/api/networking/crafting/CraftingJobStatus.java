// Stand-in for AE2 15's CraftingJobStatus: what a CPU is crafting (the mod reads nothing else of it).
package appeng.api.networking.crafting;

import appeng.api.stacks.GenericStack;

public record CraftingJobStatus(GenericStack crafting) {
}
