// Stand-in for the game's TagType: the name of one NBT tag type ("INT", "COMPOUND", "INT[]"...).
package net.minecraft.nbt;

public interface TagType<T extends Tag> {
    String getName();
}
