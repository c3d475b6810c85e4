/*
 * Server-to-client notice naming, by UUID, the player whose skin emote should play; that UUID is
 * the only field on the wire. On arrival the handler queues ClientSkinTracker.triggerEmote through
 * enqueueWork, so it runs on the client's main thread rather than the network thread.
 */
package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** S2C: play the given player's skin emote on this client. */
public class SkinEmoteS2C implements CustomPacketPayload {

    public static final Type<SkinEmoteS2C> TYPE = new Type<>(EvbenoCore.rl("skin_emote_sync"));
    public static final StreamCodec<FriendlyByteBuf, SkinEmoteS2C> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            buf -> new SkinEmoteS2C(buf));

    /**
     * Identifies whose emote to play, which need not be this client's own player.
     */
    public final UUID player;

    public SkinEmoteS2C(UUID player) {
        this.player = player;
    }

    public SkinEmoteS2C(FriendlyByteBuf buf) {
        this.player = buf.readUUID();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(player);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> fr.evbeno.core.client.skin.ClientSkinTracker.triggerEmote(player));
    }
}
