// Stand-in for Minecraft 1.20.1's SavedData: per-world data written to a file when marked dirty.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    public SavedData() {
    }

    // save: writes this data into the given tag and returns it
    public abstract CompoundTag m_7176_(CompoundTag tag);

    public void m_77762_() { setDirty(true); } // setDirty

    public void setDirty(boolean dirty) { this.dirty = dirty; }

    public boolean isDirty() { return dirty; }
}
