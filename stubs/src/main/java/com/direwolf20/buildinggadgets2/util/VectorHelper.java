// Stand-in for Building Gadgets 2's VectorHelper: the block a player looks at (set by the host).
package com.direwolf20.buildinggadgets2.util;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class VectorHelper {
    /** The player's lookingAt, or a MISS when it is null. */
    public static BlockHitResult getLookingAt(Player player, ItemStack gadget) {
        if (player.lookingAt != null) return player.lookingAt;
        BlockPos pos = player.m_20183_();
        return BlockHitResult.m_82426_(new Vec3(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()), Direction.UP, pos);
    }
}
