// Stand-in for Minecraft 1.20.1's BlockStateProperties: shared property instances (only "axis").
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    public static final EnumProperty<Direction.Axis> AXIS = new EnumProperty<>("axis", Direction.Axis.class);

}
