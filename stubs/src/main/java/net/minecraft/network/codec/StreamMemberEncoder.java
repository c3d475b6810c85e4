// Stand-in for the game's StreamMemberEncoder: a value's own "write me to this buffer" method.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
