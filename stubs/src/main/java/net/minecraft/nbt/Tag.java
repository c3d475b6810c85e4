// Stand-in for the game's NBT Tag: one node of the real binary NBT format.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_SHORT = 2;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_BYTE_ARRAY = 7;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    byte TAG_LONG_ARRAY = 12;
    /** Matches any numeric type in {@code CompoundTag.contains(key, type)}. */
    int TAG_ANY_NUMERIC = 99;
    int MAX_DEPTH = 512;

    byte getId();

    default TagType<?> getType() {
        return TagTypes.getType(getId());
    }

    Tag copy();

    /** Writes the payload only (no type byte, no name), big-endian. */
    void write(DataOutput out) throws IOException;

    /** The value as plain text (strings unquoted, numbers as digits, containers as SNBT). */
    default String getAsString() {
        return toString();
    }
}
