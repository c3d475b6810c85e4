// Stand-in for the game's ClientGamePacketListener: the client side of the play connection.
package net.minecraft.network.protocol.game;

import net.minecraft.network.ConnectionProtocol;
import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.PacketFlow;

public interface ClientGamePacketListener extends PacketListener {
    @Override
    default PacketFlow flow() {
        return PacketFlow.CLIENTBOUND;
    }

    @Override
    default ConnectionProtocol protocol() {
        return ConnectionProtocol.PLAY;
    }
}
