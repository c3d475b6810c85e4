// Stand-in for the game's Packet: a message sent over a connection to a listener of type T.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    /** Hands the packet to its listener; the stand-in packets carry data only. */
    default void handle(T listener) {
    }
}
