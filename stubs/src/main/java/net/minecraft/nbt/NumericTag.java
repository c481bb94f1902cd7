// Stand-in for Minecraft 1.20.1's NumericTag: common base of the number tags, readable as any width.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract long getAsLong();

    public int getAsInt() { return (int) getAsLong(); }

    public byte getAsByte() { return (byte) getAsLong(); }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((NumericTag) o).getAsLong() == getAsLong();
    }

    @Override
    public int hashCode() {
        return Long.hashCode(getAsLong()) * 31 + getId();
    }

    @Override
    public Tag copy() {
        return this; // immutable
    }
}
