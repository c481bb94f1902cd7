// Stand-in for Minecraft 1.20.1's IdMapper: two-way map between values and dense int ids.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class IdMapper<T> {
    private final List<T> byId = new ArrayList<>();
    private final Map<T, Integer> ids = new IdentityHashMap<>();

    // Gives the value the next id (host-only).
    public void add(T value) {
        ids.put(value, byId.size());
        byId.add(value);
    }

    // getId: -1 when unknown
    public int m_7447_(T value) {
        Integer id = ids.get(value);
        return id == null ? -1 : id;
    }

    // byId: null when out of range
    public T m_7942_(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id) : null;
    }
}
