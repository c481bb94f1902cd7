// Stand-in for Building Gadgets 2's ItemActionContext: what a gadget use acts on.
package com.direwolf20.buildinggadgets2.util.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public record ItemActionContext(BlockPos pos, BlockHitResult hitResult, Player player, Level level, ItemStack stack) {
}
