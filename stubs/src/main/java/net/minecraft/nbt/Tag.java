// Stand-in for Minecraft 1.20.1's Tag: one NBT value (type id, binary payload, deep copy).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;

    byte getId();

    // Writes the payload only (no type byte, no name).
    void write(DataOutput out) throws IOException;

    Tag copy();
}
