// Stand-in for Minecraft 1.20.1's BlockHitResult: a hit on a block face (or a miss). The hit location and the
// inside flag are taken as MC takes them, but nothing reads them, so they are not kept.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos pos;
    private final boolean miss;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos pos, boolean inside) {
        this(false, direction, pos);
    }

    private BlockHitResult(boolean miss, Direction direction, BlockPos pos) {
        this.miss = miss;
        this.direction = direction;
        this.pos = pos;
    }

    // miss
    public static BlockHitResult m_82426_(Vec3 location, Direction direction, BlockPos pos) {
        return new BlockHitResult(true, direction, pos);
    }

    public BlockPos m_82425_() { return pos; } // getBlockPos

    public Direction m_82434_() { return direction; } // getDirection

    public Type m_6662_() { return miss ? Type.MISS : Type.BLOCK; } // getType
}
