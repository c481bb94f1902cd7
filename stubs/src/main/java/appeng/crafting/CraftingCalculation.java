// Stand-in for AE2 15's crafting calculation: plans a craft against the patterns and what storage holds.
// The requested item itself is always crafted; ingredients come from leftovers, then storage, then their
// own patterns (recursively), else they are missing.
package appeng.crafting;

import java.util.Map;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.me.service.StorageService;

public final class CraftingCalculation {
    private static final int MAX_DEPTH = 32;

    private final Map<AEKey, Pattern> patterns;
    private final StorageService storage;
    private final KeyCounter used = new KeyCounter();
    private final KeyCounter missing = new KeyCounter();
    private final KeyCounter extra = new KeyCounter();

    private CraftingCalculation(Map<AEKey, Pattern> patterns, StorageService storage) {
        this.patterns = patterns;
        this.storage = storage;
    }

    /** CRAFT_LESS: the full amount when storage covers it, else the largest amount it covers. */
    public static CraftingPlan plan(Map<AEKey, Pattern> patterns, StorageService storage, AEKey what, long amount) {
        if (!patterns.containsKey(what)) {
            KeyCounter missing = new KeyCounter();
            missing.add(what, amount);
            return new CraftingPlan(new GenericStack(what, amount), new KeyCounter(), missing, new KeyCounter());
        }
        CraftingPlan full = attempt(patterns, storage, what, amount);
        if (full.missingItems().isEmpty()) {
            return full;
        }
        // The largest amount that needs nothing missing (ok for lo, not for hi).
        long lo = 0;
        long hi = amount;
        while (hi - lo > 1) {
            long mid = lo + (hi - lo) / 2;
            if (attempt(patterns, storage, what, mid).missingItems().isEmpty()) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        return lo == 0 ? full : attempt(patterns, storage, what, lo);
    }

    private static CraftingPlan attempt(Map<AEKey, Pattern> patterns, StorageService storage, AEKey what, long amount) {
        CraftingCalculation calc = new CraftingCalculation(patterns, storage);
        calc.craft(what, amount, 0);
        return new CraftingPlan(new GenericStack(what, amount), calc.used, calc.missing, calc.extra);
    }

    /** Runs the pattern for key often enough to make amount; the products go to extra. */
    private void craft(AEKey key, long amount, int depth) {
        Pattern pattern = patterns.get(key);
        long steps = (amount + pattern.outputAmount() - 1) / pattern.outputAmount();
        for (GenericStack input : pattern.inputs()) {
            need(input.what(), input.amount() * steps, depth + 1);
        }
        extra.add(key, steps * pattern.outputAmount());
    }

    /** Takes amount of key from leftovers, then storage, then crafting; the rest is missing. */
    private void need(AEKey key, long amount, int depth) {
        long fromExtra = Math.min(amount, extra.get(key));
        extra.add(key, -fromExtra);
        long rest = amount - fromExtra;

        long fromStorage = Math.min(rest, storage.count(key) - used.get(key));
        used.add(key, fromStorage);
        rest -= fromStorage;
        if (rest <= 0) {
            return;
        }
        if (patterns.containsKey(key) && depth < MAX_DEPTH) {
            craft(key, rest, depth);
            extra.add(key, -rest);
        } else {
            missing.add(key, rest);
        }
    }
}
