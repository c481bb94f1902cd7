// Stand-in for AE2 15's ICraftingRequester: a machine that wants crafted results (the mod passes null).
package appeng.api.networking.crafting;

import appeng.api.networking.security.IActionHost;

public interface ICraftingRequester extends IActionHost {
}
