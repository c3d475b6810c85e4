/*
 * Carries, from server to client, a list of server entries, the id of a server to connect to, and
 * the id of the server the player is already on. Encoding writes the entry count, then four capped
 * strings per entry, then the two ids. The buffer constructor reads them back in exactly that
 * order, and STREAM_CODEC joins the two. On receipt, the payload is handed to ServerSwitch.accept
 * on the game thread.
 */
package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.client.server.ServerSwitch;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Serveur → client : la liste des serveurs + où connecter + le serveur courant. */
public class ServersS2C implements CustomPacketPayload {

    public static final Type<ServersS2C> TYPE = new Type<>(EvbenoCore.rl("servers"));
    /**
     * Pairs encode with the buffer constructor, so any field added or reordered in one must be
     * mirrored in the other.
     */
    public static final StreamCodec<FriendlyByteBuf, ServersS2C> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> msg.encode(buf), ServersS2C::new);

    public final List<Entry> servers;
    /** serverId vers lequel se connecter (vide si aucun). */
    public final String connectTo;
    /** serverId sur lequel le joueur se trouve déjà (vide si inconnu). */
    public final String currentId;

    public ServersS2C(List<Entry> servers, String connectTo, String currentId) {
        this.servers = servers;
        // Null ids become empty strings so that encode never writes null; the servers list is
        // stored as the same reference, not copied.
        this.connectTo = connectTo == null ? "" : connectTo;
        this.currentId = currentId == null ? "" : currentId;
    }

    public ServersS2C(FriendlyByteBuf buf) {
        int n = buf.readVarInt();
        // The VarInt count is only used as the initial capacity; the loop then reads exactly that
        // many entries.
        List<Entry> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // Java evaluates arguments left to right, so the reads happen as id, display, address,
            // description, matching the order and length caps used in encode.
            list.add(new Entry(buf.readUtf(64), buf.readUtf(128), buf.readUtf(128), buf.readUtf(256)));
        }
        this.servers = list;
        this.connectTo = buf.readUtf(64);
        this.currentId = buf.readUtf(64);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(servers.size());
        for (Entry e : servers) {
            // Each cap must equal the one used when reading, or a string that encodes fine would
            // be rejected on the other side.
            buf.writeUtf(e.id(), 64);
            buf.writeUtf(e.display(), 128);
            buf.writeUtf(e.address(), 128);
            buf.writeUtf(e.description(), 256);
        }
        buf.writeUtf(connectTo, 64);
        buf.writeUtf(currentId, 64);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        // enqueueWork moves the call off the network thread onto the main game thread.
        ctx.enqueueWork(() -> ServerSwitch.accept(this));
    }

    public record Entry(String id, String display, String address, String description) {}
}
