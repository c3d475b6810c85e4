// Stand-in for the game's Connection: no socket; it keeps the packets sent through it, in order.
package net.minecraft.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

public class Connection {
    private final PacketFlow receiving;
    private final List<Packet<?>> sent = new ArrayList<>();
    private PacketListener packetListener;
    private boolean connected = true;
    private Component disconnectedReason;

    public Connection(PacketFlow receiving) {
        this.receiving = receiving;
    }

    public PacketFlow getReceiving() {
        return receiving;
    }

    public PacketFlow getSending() {
        return receiving.getOpposite();
    }

    public void setListener(PacketListener listener) {
        this.packetListener = listener;
    }

    public PacketListener getPacketListener() {
        return packetListener;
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
        sent.add(packet);
        if (listener != null) listener.onSuccess();
    }

    /** The packets sent so far (stand-in: what would have gone over the wire). */
    public List<Packet<?>> getSentPackets() {
        return sent;
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect(Component reason) {
        connected = false;
        disconnectedReason = reason;
    }

    public Component getDisconnectedReason() {
        return disconnectedReason;
    }
}
