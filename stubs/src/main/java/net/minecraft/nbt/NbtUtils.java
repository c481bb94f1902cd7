// Stand-in for Minecraft 1.20.1's NbtUtils: BlockPos and BlockState to and from NBT.
package net.minecraft.nbt;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import java.util.Map;

public final class NbtUtils {
    // writeBlockPos: {X, Y, Z}
    public static CompoundTag m_129224_(BlockPos pos) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("X", pos.m_123341_());
        tag.m_128405_("Y", pos.m_123342_());
        tag.m_128405_("Z", pos.m_123343_());
        return tag;
    }

    // readBlockPos
    public static BlockPos m_129239_(CompoundTag tag) {
        return new BlockPos(tag.m_128451_("X"), tag.m_128451_("Y"), tag.m_128451_("Z"));
    }

    // writeBlockState: {Name:"ns:path", Properties:{name:"value"}} (Properties only when the block has some)
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", state.getBlock().getId().toString());
        if (!state.getValues().isEmpty()) {
            CompoundTag props = new CompoundTag();
            for (Map.Entry<Property<?>, Comparable<?>> e : state.getValues().entrySet()) {
                props.m_128359_(e.getKey().getName(), valueName(e.getKey(), e.getValue()));
            }
            tag.m_128365_("Properties", props);
        }
        return tag;
    }

    // Inverse of writeBlockState (host-only): unknown blocks give AIR, unknown properties or values are skipped.
    public static BlockState readBlockState(CompoundTag tag) {
        // Uses the global block registry; Minecraft's readBlockState takes a block lookup as its
        // first argument instead.
        Block block = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(tag.m_128461_("Name")));
        BlockState state = block.m_49966_();
        CompoundTag props = tag.m_128469_("Properties");
        for (String key : props.m_128431_()) {
            Property<?> prop = block.m_49965_().m_61081_(key);
            if (prop != null) state = withValue(state, prop, props.m_128461_(key));
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> prop, String value) {
        return prop.m_6215_(value).map(v -> state.m_61124_(prop, v)).orElse(state);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> prop, Comparable<?> value) {
        return prop.getName((T) value);
    }
}
