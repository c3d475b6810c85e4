// Stand-in for the game's PacketListener: the side that handles packets of a connection.
package net.minecraft.network;

import net.minecraft.network.protocol.PacketFlow;

public interface PacketListener {
    PacketFlow flow();

    ConnectionProtocol protocol();
}
