/*
 * Carries one player's emote change from server to client: the UUID and emote name are written and
 * read back in that order, then the client applies the change on its main thread. An empty name
 * means the emote stops, and a null name passed to the constructor becomes that empty name.
 */
package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.client.emote.ClientEmotes;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Clientbound — un joueur vient de jouer (ou d’arrêter) un emote : le client
 * applique l’emote de ce joueur.
 * <p>{@code emote} vide = arrêt.
 */
public class EmoteSyncS2C implements CustomPacketPayload {

    public static final Type<EmoteSyncS2C> TYPE = new Type<>(EvbenoCore.rl("emote_sync"));

    public static final StreamCodec<FriendlyByteBuf, EmoteSyncS2C> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            EmoteSyncS2C::new
    );

    public final UUID player;
    public final String emote;

    public EmoteSyncS2C(UUID player, String emote) {
        this.player = player;
        // Null becomes "" so encode never writes null and the stop case has only one form on the
        // wire.
        this.emote = emote == null ? "" : emote;
    }

    public EmoteSyncS2C(FriendlyByteBuf buf) {
        this.player = buf.readUUID();
        this.emote = buf.readUtf(64);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(player);
        buf.writeUtf(emote, 64);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientEmotes.apply(player, emote));
    }
}
