package com.valtatia.buildinggadgetsae2request.request;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One ghost-preview block: the world position plus the full {@link BlockState}. Immutable.
 * CraftRequest saves both fields and rebuilds the state from the block registry on load.
 */
public final class GhostBlockEntry {
    public final BlockPos worldPos;
    public final BlockState state;

    public GhostBlockEntry(BlockPos worldPos, BlockState state) {
        this.worldPos = worldPos;
        this.state = state;
    }
}
