// Stand-in for AE2 15's IGrid: an ME network, reached for its storage and crafting services.
package appeng.api.networking;

import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.storage.IStorageService;

public interface IGrid {
    IStorageService getStorageService();

    ICraftingService getCraftingService();
}
