// Stand-in for Minecraft 1.20.1's Level: a dimension's blocks, block entities and game time.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    // AIR where nothing was set.
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_());
    }

    // Places the state (AIR removes the block); true when something changed.
    public boolean setBlock(BlockPos pos, BlockState state) {
        BlockState old = state.m_60795_() ? blocks.remove(pos) : blocks.put(pos, state);
        return old == null ? !state.m_60795_() : old != state;
    }

    // Every non-air block, read-only.
    public Map<BlockPos, BlockState> blocks() {
        return Collections.unmodifiableMap(blocks);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); } // getBlockEntity

    public ResourceKey<Level> m_46472_() { return dimension; } // dimension

    public long m_46467_() { return gameTime; } // getGameTime

    public boolean m_5776_() { return clientSide; } // isClientSide

    // One tick of game time (host-only; the server calls it).
    public void tickTime() { gameTime++; }
}
