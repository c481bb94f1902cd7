// Stand-in for AE2 15's ICraftingSimulationRequester: who asks for a crafting calculation.
package appeng.api.networking.crafting;

import appeng.api.networking.security.IActionSource;

@FunctionalInterface
public interface ICraftingSimulationRequester {
    IActionSource getActionSource();
}
