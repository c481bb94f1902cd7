// Stand-in for Minecraft 1.20.1's Block: a registered block with its states; making one also registers its item
// (MC's BlockItem) under the same id.
package net.minecraft.world.level.block;

import net.minecraft.core.IdMapper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Block {
    public static final IdMapper<BlockState> f_49791_ = new IdMapper<>(); // BLOCK_STATE_REGISTRY
    private static final Map<ResourceLocation, Block> REGISTRY = new LinkedHashMap<>();

    private final ResourceLocation id;
    private final StateDefinition<Block, BlockState> stateDefinition;
    private final Item item;
    private BlockState defaultState;

    public Block(String id, Property<?>... props) {
        this.id = new ResourceLocation(id);
        if (REGISTRY.putIfAbsent(this.id, this) != null) throw new IllegalStateException("Block already registered: " + id);
        this.stateDefinition = new StateDefinition<>(this, List.of(props), BlockState::new);
        this.defaultState = stateDefinition.getPossibleStates().get(0);
        for (BlockState state : stateDefinition.getPossibleStates()) f_49791_.add(state);
        this.item = Item.register(id, new Item());
    }

    // The registered block, or AIR when the id is unknown (host-only; BuiltInRegistries.f_256975_ uses it).
    public static Block byId(ResourceLocation id) {
        Block air = Blocks.f_50016_; // makes sure the vanilla blocks exist
        return REGISTRY.getOrDefault(id, air);
    }

    protected void registerDefaultState(BlockState state) {
        this.defaultState = state;
    }

    public ResourceLocation getId() { return id; }

    public Item asItem() { return item; }

    public BlockState m_49966_() { return defaultState; } // defaultBlockState

    public StateDefinition<Block, BlockState> m_49965_() { return stateDefinition; } // getStateDefinition

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
