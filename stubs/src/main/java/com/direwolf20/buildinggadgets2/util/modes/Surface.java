// Stand-in for Building Gadgets 2's exchange mode "surface": the 3x3 face around the hit block.
package com.direwolf20.buildinggadgets2.util.modes;

import com.direwolf20.buildinggadgets2.util.datatypes.StatePos;
import java.util.ArrayList;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

public class Surface extends BaseMode {
    public Surface() {
        super("surface");
    }

    /** Blocks of the 3x3 plane across the hit side that are solid and not already state. */
    @Override
    public ArrayList<StatePos> collect(Direction hitSide, Player player, BlockPos start, BlockState state) {
        ArrayList<StatePos> list = new ArrayList<>();
        for (int a = -1; a <= 1; a++) {
            for (int b = -1; b <= 1; b++) {
                BlockPos rel = hitSide.getStepX() != 0 ? new BlockPos(0, a, b)
                        : hitSide.getStepY() != 0 ? new BlockPos(a, 0, b) : new BlockPos(a, b, 0);
                BlockState old = player.level().getBlockState(start.m_121955_(rel));
                if (!old.m_60795_() && old != state) list.add(new StatePos(state, rel));
            }
        }
        return list;
    }
}
