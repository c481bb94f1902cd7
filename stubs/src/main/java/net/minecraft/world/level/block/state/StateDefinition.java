// Stand-in for Minecraft 1.20.1's StateDefinition: an owner's properties and every combination of their values.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.state.properties.Property;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

public class StateDefinition<O, S> {
    private final Map<String, Property<?>> properties = new LinkedHashMap<>();
    private final List<S> states = new ArrayList<>();
    private final Map<Map<Property<?>, Comparable<?>>, S> byValues = new HashMap<>();

    // Builds one state per combination of property values, first property varying slowest.
    public StateDefinition(O owner, List<Property<?>> props, BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> p : props) {
            properties.put(p.getName(), p);
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> c : combos) {
                for (Comparable<?> v : p.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                    m.put(p, v);
                    next.add(m);
                }
            }
            combos = next;
        }
        for (Map<Property<?>, Comparable<?>> c : combos) {
            Map<Property<?>, Comparable<?>> values = Collections.unmodifiableMap(c);
            S state = factory.apply(owner, values);
            states.add(state);
            byValues.put(values, state);
        }
    }

    // getProperty(name): null when the owner has no such property
    public Property<?> m_61081_(String name) {
        return properties.get(name);
    }

    public List<S> getPossibleStates() {
        return Collections.unmodifiableList(states);
    }

    // The interned state with exactly these values (host-only).
    public S stateFor(Map<Property<?>, Comparable<?>> values) {
        return byValues.get(values);
    }
}
