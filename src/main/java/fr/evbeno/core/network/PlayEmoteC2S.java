/*
 * Client request to play or stop an emote: one name of up to 64 characters is sent, and the server
 * calls stop when it is empty and play otherwise.
 */
package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.emote.EmoteService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Serverbound — le joueur joue (ou arrête) un emote. {@code emote} vide = arrêt.
 */
public class PlayEmoteC2S implements CustomPacketPayload {

    public static final Type<PlayEmoteC2S> TYPE = new Type<>(EvbenoCore.rl("play_emote"));

    public static final StreamCodec<FriendlyByteBuf, PlayEmoteC2S> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            PlayEmoteC2S::new
    );

    public final String emote;

    public PlayEmoteC2S(String emote) {
        // Null becomes "" so a null emote is sent as a stop request.
        this.emote = emote == null ? "" : emote;
    }

    public PlayEmoteC2S(FriendlyByteBuf buf) {
        this.emote = buf.readUtf(64);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(emote, 64);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        // An empty name, whether from null or from "" on the wire, stops the current emote; any
        // other name goes to play.
        if (emote.isEmpty()) EmoteService.stop(player);
        else EmoteService.play(player, emote);
    }
}
