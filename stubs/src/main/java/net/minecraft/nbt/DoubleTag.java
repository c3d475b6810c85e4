// Stand-in for the game's DoubleTag: a double value in the NBT format.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class DoubleTag extends NumericTag {
    private final double data;

    DoubleTag(double data) { this.data = data; }

    /**
     * Always allocates; the game returns a shared ZERO tag for zero.
     */
    public static DoubleTag valueOf(double data) { return new DoubleTag(data); }

    @Override public byte getId() { return TAG_DOUBLE; }
    @Override public DoubleTag copy() { return this; }
    @Override public void write(DataOutput out) throws IOException { out.writeDouble(data); }
    @Override public Number getAsNumber() { return data; }
    @Override public String toString() { return data + "d"; }
}
