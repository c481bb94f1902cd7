// Stand-in for Minecraft 1.20.1's Property: a named block state property with a fixed set of values.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public abstract Collection<T> getPossibleValues();

    // The value as written in NBT ("y").
    public abstract String getName(T value);

    // getValue(String): parses a value name
    public Optional<T> m_6215_(String valueName) {
        return getPossibleValues().stream().filter(v -> getName(v).equals(valueName)).findFirst();
    }

    @Override
    public String toString() {
        return name;
    }
}
