// Stand-in for Building Gadgets 2's copy-paste gadget modes "copy" and "paste" (they collect nothing).
package com.direwolf20.buildinggadgets2.util.modes;

import com.direwolf20.buildinggadgets2.util.datatypes.StatePos;
import java.util.ArrayList;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

public class CopyPasteMode extends BaseMode {
    public CopyPasteMode(String path) {
        super(path);
    }

    /** The copy-paste gadget works from its stored copy list, not from a shape. */
    @Override
    public ArrayList<StatePos> collect(Direction hitSide, Player player, BlockPos start, BlockState state) {
        return new ArrayList<>();
    }
}
