// Stand-in for Minecraft 1.20.1's HitResult: what a look ray hit.
package net.minecraft.world.phys;

public abstract class HitResult {
    public enum Type { MISS, BLOCK }
}
