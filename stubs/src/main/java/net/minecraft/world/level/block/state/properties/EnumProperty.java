// Stand-in for Minecraft 1.20.1's EnumProperty: a property over an enum's constants, named in lower case.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final List<T> values;

    public EnumProperty(String name, Class<T> type) {
        super(name);
        this.values = List.of(type.getEnumConstants());
    }

    @Override public Collection<T> getPossibleValues() { return values; }

    @Override public String getName(T value) { return value.name().toLowerCase(Locale.ROOT); }
}
