// Stand-in for AE2 15's grid storage service: one unbounded item store that is also the grid's MEStorage.
package appeng.me.service;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEKey;
import appeng.api.storage.MEStorage;

/**
 * The service is its own inventory and takes every positive insert in full, even when simulated,
 * whereas AE2's network storage can accept less once its cells are full.
 */
public class StorageService implements IStorageService, MEStorage {
    private final Map<AEKey, Long> stored = new LinkedHashMap<>();

    @Override
    public MEStorage getInventory() {
        return this;
    }

    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        if (what == null || amount <= 0) {
            return 0;
        }
        if (mode == Actionable.MODULATE) {
            stored.merge(what, amount, Long::sum);
        }
        return amount;
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        if (what == null || amount <= 0) {
            return 0;
        }
        long have = count(what);
        long taken = Math.min(have, amount);
        if (mode == Actionable.MODULATE && taken > 0) {
            if (taken == have) {
                stored.remove(what);
            } else {
                stored.put(what, have - taken);
            }
        }
        return taken;
    }

    public long count(AEKey what) {
        return stored.getOrDefault(what, 0L);
    }

    /** A copy of everything stored. */
    public Map<AEKey, Long> contents() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(stored));
    }
}
