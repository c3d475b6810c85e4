// Stand-in for the game's PacketSendListener: told when a packet was sent.
package net.minecraft.network;

public interface PacketSendListener {

    default void onSuccess() {
    }
}
