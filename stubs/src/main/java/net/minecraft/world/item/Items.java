// Stand-in for Minecraft 1.20.1's Items: only AIR, the item of empty stacks.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = Blocks.f_50016_.asItem();

}
