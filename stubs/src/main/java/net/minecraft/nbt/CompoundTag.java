// Stand-in for Minecraft 1.20.1's CompoundTag: an NBT map from names to tags (getters give defaults when absent).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class CompoundTag implements Tag {
    /**
     * Insertion order is kept, so keys and written bytes follow put order; Minecraft's map is a
     * HashMap with no set order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    // put: returns the previous tag, or null
    public Tag m_128365_(String key, Tag tag) {
        // Stores a null tag; Minecraft's put throws IllegalArgumentException for one.
        return tags.put(key, tag);
    }

    public void m_128359_(String key, String value) { tags.put(key, StringTag.valueOf(value)); } // putString
    public void m_128356_(String key, long value) { tags.put(key, LongTag.valueOf(value)); } // putLong
    public void m_128405_(String key, int value) { tags.put(key, IntTag.valueOf(value)); } // putInt
    public void m_128379_(String key, boolean value) { tags.put(key, ByteTag.valueOf(value)); } // putBoolean
    public void putByte(String key, byte value) { tags.put(key, ByteTag.valueOf(value)); }

    // putUUID: four ints, most significant first
    public void m_128362_(String key, UUID id) {
        long most = id.getMostSignificantBits(), least = id.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    // getUUID
    public UUID m_128342_(String key) {
        if (!(tags.get(key) instanceof IntArrayTag t) || t.getAsIntArray().length != 4) {
            throw new IllegalArgumentException("No UUID stored under '" + key + "'");
        }
        int[] v = t.getAsIntArray();
        return new UUID((long) v[0] << 32 | (v[1] & 0xFFFFFFFFL), (long) v[2] << 32 | (v[3] & 0xFFFFFFFFL));
    }

    // getString: "" when absent
    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag s ? s.getAsString() : "";
    }

    public long m_128454_(String key) { return tags.get(key) instanceof NumericTag n ? n.getAsLong() : 0L; } // getLong
    public int m_128451_(String key) { return tags.get(key) instanceof NumericTag n ? n.getAsInt() : 0; } // getInt
    public byte getByte(String key) { return tags.get(key) instanceof NumericTag n ? n.getAsByte() : 0; }
    public boolean m_128471_(String key) { return getByte(key) != 0; } // getBoolean

    // getCompound: the stored compound, else a new empty one (not stored)
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    // getList(key, elementType): the stored list when its elements have that type (or it is empty)
    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type)) return l;
        return new ListTag();
    }

    public boolean m_128441_(String key) { return tags.containsKey(key); } // contains

    // contains(key, type)
    public boolean m_128425_(String key, int type) {
        // Exact type match only; Minecraft also lets type 99 match any numeric tag.
        Tag t = tags.get(key);
        return t != null && t.getId() == type;
    }

    public Set<String> m_128431_() { return tags.keySet(); } // getAllKeys

    @Override public byte getId() { return TAG_COMPOUND; }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0); // end
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.copy()));
        return copy;
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() {
        return tags.entrySet().stream().map(e -> e.getKey() + ":" + e.getValue()).collect(Collectors.joining(",", "{", "}"));
    }
}
