// Stand-in for Minecraft 1.20.1's BlockState: a block plus property values; interned, so == compares states.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() { return block; }

    public Map<Property<?>, Comparable<?>> getValues() { return values; }

    // isAir
    public boolean m_60795_() {
        // Only the one AIR block counts as air in this stub, while Minecraft's isAir is also true
        // for cave air and void air.
        return block == Blocks.f_50016_;
    }

    // setValue: the interned state that differs only in this property
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException(property + " is not a property of " + block);
        if (!property.getPossibleValues().contains(value)) throw new IllegalArgumentException(value + " is not a value of " + property);
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return block.m_49965_().stateFor(changed);
    }

    @Override
    public String toString() {
        if (values.isEmpty()) return "Block{" + block.getId() + "}";
        return "Block{" + block.getId() + "}" + values.entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + e.getValue().toString().toLowerCase())
                .collect(Collectors.joining(",", "[", "]"));
    }
}
