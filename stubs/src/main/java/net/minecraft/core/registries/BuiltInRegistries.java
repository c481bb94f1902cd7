// Stand-in for Minecraft 1.20.1's BuiltInRegistries: the block registry (unknown ids give AIR).
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final DefaultedRegistry<Block> f_256975_ = Block::byId; // BLOCK

}
