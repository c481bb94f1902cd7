// Stand-in for Minecraft 1.20.1's BlockPos: value type for block coordinates.
package net.minecraft.core;

public class BlockPos extends Vec3i {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0); // ZERO

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    // offset(Vec3i)
    public BlockPos m_121955_(Vec3i v) {
        return offset(v.m_123341_(), v.m_123342_(), v.m_123343_());
    }

    // above
    public BlockPos m_7494_() {
        return offset(0, 1, 0);
    }

    /**
     * Always a new object; Minecraft's offset returns this itself for zero deltas.
     */
    public BlockPos offset(int dx, int dy, int dz) {
        return new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
    }

    public BlockPos relative(Direction dir, int n) {
        return offset(dir.getStepX() * n, dir.getStepY() * n, dir.getStepZ() * n);
    }
}
