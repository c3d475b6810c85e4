// Stand-in for the game's ServerGamePacketListenerImpl: a logged-in player's connection; what is sent is printed.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {

    public ServerPlayer player;
    private final MinecraftServer server;
    private final List<Packet<?>> sent = new ArrayList<>();
    private boolean connected = true;
    /** Where the client connects from: a label the host's login line sets, nothing connects to it. */
    public String address = "127.0.0.1";

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
        player.connection = this;
    }

    /** Sends a packet to the player: recorded, and printed as the player would see it. */
    public void send(Packet<?> packet) {
        if (!connected) {
            return;
        }
        sent.add(packet);
        String line = describe(packet);
        if (line != null) {
            standin.Out.line(line);
        }
    }

    /** The line the player would see for a packet (null: nothing to see); unknown packets by name. */
    private static String describe(Packet<?> packet) {
        if (packet instanceof ClientboundSetTitleTextPacket title) {
            return "[title] " + title.text().getString();
        }
        if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) {
            return "[title] " + subtitle.text().getString();
        }
        if (packet instanceof ClientboundSystemChatPacket chat) {
            return (chat.overlay() ? "[actionbar] " : "[chat] ") + chat.content().getString();
        }
        if (packet instanceof ClientboundSetTitlesAnimationPacket) {
            return null;
        }
        return "[packet] " + packet.getClass().getSimpleName();
    }

    public void disconnect(Component reason) {
        if (!connected) {
            return;
        }
        connected = false;
        standin.Out.line("[disconnect] " + reason.getString());
        // As the game's player list does when a connection drops: the logged-out event, then removal.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().logout(player);
    }

    public boolean isConnected() {
        return connected;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** NeoForge: whether the client on this connection took this payload at registration (only the host's one client has a client). */
    public boolean hasChannel(net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type<?> type) {
        return connected && player == standin.Loopback.serverPlayer && standin.Loopback.registration(type.id()) != null;
    }
}
