// Stand-in for the game's Connection: no socket; a packet sent while connected counts as delivered.
package net.minecraft.network;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

public class Connection {
    private boolean connected = true;

    public Connection(PacketFlow receiving) {
    }

    public void send(Packet<?> packet) {
        send(packet, null);
    }

    public void send(Packet<?> packet, PacketSendListener listener) {
        send(packet, listener, true);
    }

    public void send(Packet<?> packet, PacketSendListener listener, boolean flush) {
        if (connected) doSendPacket(packet, listener, flush);
    }

    private void doSendPacket(Packet<?> packet, PacketSendListener listener, boolean flush) {
        if (listener != null) listener.onSuccess();
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect(Component reason) {
        connected = false;
    }
}
