// Stand-in for Minecraft 1.20.1's Mth: math helpers (only clamp).
package net.minecraft.util;

public final class Mth {
    // clamp(int)
    public static int m_14045_(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }
}
