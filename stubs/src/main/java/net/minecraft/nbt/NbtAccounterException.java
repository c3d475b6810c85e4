// Stand-in for the game's NbtAccounterException: thrown when NBT being read is too big or too deep.
package net.minecraft.nbt;

public class NbtAccounterException extends RuntimeException {
    public NbtAccounterException(String message) {
        super(message);
    }
}
