/*
 * Client-to-server payload carrying an emote-wheel slot number and an emote id, written and read
 * in that order with the id capped at 64 characters on both sides. On the server the handler
 * passes both to EmoteService.assign for the sending player. A null emote is turned into an empty
 * string when the packet is built.
 */
package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** C2S: bind an emote to one of the sender's emote-wheel slots. */
public class SetEmoteSlotC2S implements CustomPacketPayload {

    public static final Type<SetEmoteSlotC2S> TYPE = new Type<>(EvbenoCore.rl("set_emote_slot"));
    public static final StreamCodec<FriendlyByteBuf, SetEmoteSlotC2S> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            buf -> new SetEmoteSlotC2S(buf));

    public final int slot;
    public final String emote;

    public SetEmoteSlotC2S(int slot, String emote) {
        this.slot = slot;
        // Normalised to empty so encode, which writes this string, never receives null.
        this.emote = emote == null ? "" : emote;
    }

    public SetEmoteSlotC2S(FriendlyByteBuf buf) {
        this.slot = buf.readVarInt();
        this.emote = buf.readUtf(64);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(slot);
        buf.writeUtf(emote, 64);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        // Only acts when the sender is a ServerPlayer; a packet with any other context player is
        // ignored.
        if (ctx.player() instanceof net.minecraft.server.level.ServerPlayer player) {
            fr.evbeno.core.emote.EmoteService.assign(player, slot, emote);
        }
    }
}
