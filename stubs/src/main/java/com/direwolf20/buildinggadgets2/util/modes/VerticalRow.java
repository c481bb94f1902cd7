// Stand-in for a Building Gadgets 2 build mode: a row of blocks growing out of the hit face.
package com.direwolf20.buildinggadgets2.util.modes;

import com.direwolf20.buildinggadgets2.util.datatypes.StatePos;
import java.util.ArrayList;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

public class VerticalRow extends BaseMode {
    public static final int LENGTH = 3;

    public VerticalRow() {
        super("vertical_row");
    }

    /** The LENGTH air blocks in front of the hit face. */
    @Override
    public ArrayList<StatePos> collect(Direction hitSide, Player player, BlockPos start, BlockState state) {
        ArrayList<StatePos> list = new ArrayList<>();
        for (int i = 1; i <= LENGTH; i++) {
            BlockPos rel = BlockPos.f_121853_.relative(hitSide, i);
            if (player.level().getBlockState(start.m_121955_(rel)).m_60795_()) list.add(new StatePos(state, rel));
        }
        return list;
    }
}
