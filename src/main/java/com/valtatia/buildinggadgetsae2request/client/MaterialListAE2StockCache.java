package com.valtatia.buildinggadgetsae2request.client;

import com.direwolf20.buildinggadgets2.util.ItemStackKey;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.ItemStack;

/** Cache for AE2 item stock received from the server. */
public final class MaterialListAE2StockCache {

    /**
     * Keys are ItemStackKeys built with the second argument true. A lookup only matches if its key
     * is built the same way.
     */
    private static Map<ItemStackKey, Long> stock = Collections.emptyMap();
    private static boolean hasShortage = true; /* pessimistic default: block until server says stock is OK */

    private MaterialListAE2StockCache() {}

    /**
     * Replaces the whole map, so an empty report leaves every item at 0. Stacks that collapse to
     * the same key keep the last value.
     */
    public static void update(Map<ItemStack, Long> stockByStack, boolean hasShortage) {
        Map<ItemStackKey, Long> converted = new HashMap<>();
        for (Map.Entry<ItemStack, Long> e : stockByStack.entrySet()) {
            ItemStackKey key = new ItemStackKey(e.getKey(), true);
            converted.put(key, e.getValue());
        }
        MaterialListAE2StockCache.stock = converted;
        MaterialListAE2StockCache.hasShortage = hasShortage;
    }

    /**
     * An item missing from the last report reads as 0.
     */
    public static long getStock(ItemStackKey key) {
        Long val = stock.get(key);
        return val != null ? val : 0L;
    }

    /** True if the server reported a shortage, or no report has been received yet. */
    public static boolean hasShortage() {
        return hasShortage;
    }

    public static void clear() {
        stock = Collections.emptyMap();
        hasShortage = true; // Pessimistic default on reset
    }
}
