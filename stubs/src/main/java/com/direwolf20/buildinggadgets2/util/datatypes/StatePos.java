// Stand-in for Building Gadgets 2's StatePos: a block state at a (usually relative) position.
package com.direwolf20.buildinggadgets2.util.datatypes;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.state.BlockState;

public class StatePos {
    public BlockState state;
    public BlockPos pos;

    public StatePos(BlockState state, BlockPos pos) {
        this.state = state;
        this.pos = pos;
    }

    public CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("state", NbtUtils.m_129202_(state));
        tag.m_128365_("pos", NbtUtils.m_129224_(pos));
        return tag;
    }

    public static StatePos fromNBT(CompoundTag tag) {
        return new StatePos(NbtUtils.readBlockState(tag.m_128469_("state")), NbtUtils.m_129239_(tag.m_128469_("pos")));
    }

    /** Equal when state and position are: two plans for the same build compare equal. */
    @Override
    public boolean equals(Object o) {
        return o instanceof StatePos other && state.equals(other.state) && pos.equals(other.pos);
    }

    @Override
    public int hashCode() {
        return 31 * state.hashCode() + pos.hashCode();
    }
}
