// Stand-in for the game's VarInt: 7-bits-per-byte variable-length int on a Netty buffer.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/**
 * Encodes ints as 7-bit groups, lowest first; set high bit means more follows.
 */
public final class VarInt {
    public static final int MAX_VARINT_SIZE = 5;

    private VarInt() {}

    public static int read(ByteBuf buf) {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = buf.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 7 * MAX_VARINT_SIZE) throw new IllegalStateException("VarInt too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    public static ByteBuf write(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
        return buf;
    }
}
