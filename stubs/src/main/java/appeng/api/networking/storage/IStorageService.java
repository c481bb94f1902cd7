// Stand-in for AE2 15's IStorageService: a grid's storage, seen as one inventory.
package appeng.api.networking.storage;

import appeng.api.storage.MEStorage;

public interface IStorageService {
    MEStorage getInventory();
}
