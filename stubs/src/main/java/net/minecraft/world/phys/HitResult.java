// Stand-in for Minecraft 1.20.1's HitResult: what a look ray hit, and where.
package net.minecraft.world.phys;

public abstract class HitResult {
    private final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public Vec3 getLocation() { return location; }

    public abstract Type m_6662_(); // getType

    public enum Type { MISS, BLOCK, ENTITY }
}
