// Stand-in for Minecraft 1.20.1's Blocks: the handful of vanilla blocks the stand-in world uses.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * This stub defines six blocks, while Minecraft's Blocks defines every vanilla block.
 */
public final class Blocks {
    public static final Block f_50016_ = new Block("minecraft:air"); // AIR
    public static final Block STONE = new Block("minecraft:stone");
    public static final Block COBBLESTONE = new Block("minecraft:cobblestone");
    public static final Block GLASS = new Block("minecraft:glass");
    public static final Block OAK_PLANKS = new Block("minecraft:oak_planks");
    public static final Block OAK_LOG = axisDefaultY(new Block("minecraft:oak_log", BlockStateProperties.AXIS));

    private static Block axisDefaultY(Block block) {
        block.registerDefaultState(block.m_49966_().m_61124_(BlockStateProperties.AXIS, Direction.Axis.Y));
        return block;
    }
}
