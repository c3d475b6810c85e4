/*
 * Server-to-client update of one player's equipped cosmetics as a slot-to-id map. It is sent as
 * the player's UUID, an entry count, then each slot (up to 32 characters) followed by its id (up
 * to 64). The handler queues ClientSkinTracker.apply with the UUID and map on the client's main
 * thread.
 */
package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** S2C: a player's currently equipped cosmetics, by slot. */
public class SkinSyncS2C implements CustomPacketPayload {

    public static final Type<SkinSyncS2C> TYPE = new Type<>(EvbenoCore.rl("skin_sync"));
    public static final StreamCodec<FriendlyByteBuf, SkinSyncS2C> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            buf -> new SkinSyncS2C(buf));

    public final UUID player;
    /** slot -> cosmetic id (may be empty). */
    public final Map<String, String> equipped;

    public SkinSyncS2C(UUID player, Map<String, String> equipped) {
        this.player = player;
        this.equipped = equipped;
    }

    public SkinSyncS2C(FriendlyByteBuf buf) {
        this.player = buf.readUUID();
        int n = buf.readVarInt();
        // LinkedHashMap keeps the wire order; if a slot name repeats, the later id overwrites the
        // earlier one, so the map can hold fewer than n entries.
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < n; i++) {
            String slot = buf.readUtf(32);
            String id = buf.readUtf(64);
            map.put(slot, id);
        }
        this.equipped = map;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(player);
        buf.writeVarInt(equipped.size());
        for (Map.Entry<String, String> e : equipped.entrySet()) {
            buf.writeUtf(e.getKey(), 32);
            // A null id goes out as an empty string, so on the client that slot maps to "" rather
            // than null.
            buf.writeUtf(e.getValue() == null ? "" : e.getValue(), 64);
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> fr.evbeno.core.client.skin.ClientSkinTracker.apply(player, equipped));
    }
}
