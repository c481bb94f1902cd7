// Stand-in for AE2 Crafting Priority's API: a per-thread priority scope; AE2 jobs submitted inside it
// record the priority (appeng.me.cluster.CraftingCpu.getPriority()).
package com.valtatia.ae2craftpriority.api;

public final class CraftPriorityApi {
    private static final ThreadLocal<Integer> CURRENT = new ThreadLocal<>();

    /** Opens a scope; closing it restores the priority that was set before. */
    public static AutoCloseable withPriority(int priority) {
        Integer previous = CURRENT.get();
        CURRENT.set(priority);
        return () -> CURRENT.set(previous);
    }

    /** The priority of the innermost open scope on this thread; null outside any scope. */
    public static Integer currentPriority() {
        return CURRENT.get();
    }
}
