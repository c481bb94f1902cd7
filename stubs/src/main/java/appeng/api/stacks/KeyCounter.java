// Stand-in for AE2 15's KeyCounter: amounts per key; keys whose amount reaches 0 are dropped.
package appeng.api.stacks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class KeyCounter {
    private final Map<AEKey, Long> amounts = new LinkedHashMap<>();

    public void add(AEKey key, long amount) {
        long total = get(key) + amount;
        // A total of zero removes the key here, whereas AE2 keeps zero entries until removeZeros
        // is called.
        if (total == 0) {
            amounts.remove(key);
        } else {
            amounts.put(key, total);
        }
    }

    public long get(AEKey key) {
        return amounts.getOrDefault(key, 0L);
    }

    public Set<AEKey> keySet() {
        return Collections.unmodifiableSet(amounts.keySet());
    }

    public boolean isEmpty() {
        return amounts.isEmpty();
    }

    public int size() {
        return amounts.size();
    }
}
