/*
 * Sends the player's whole emote wheel to the client as a count followed by one name per slot, and
 * the client replaces its wheel with the decoded list on its main thread. Slot order is kept, and
 * an empty string marks an empty slot.
 */
package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.client.emote.ClientEmotes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Clientbound — envoie au client la roue d’emotes du joueur
 * ({@code ""} = slot vide), qui remplace la roue du client.
 */
public class EmoteWheelS2C implements CustomPacketPayload {

    public static final Type<EmoteWheelS2C> TYPE = new Type<>(EvbenoCore.rl("emote_wheel"));

    public static final StreamCodec<FriendlyByteBuf, EmoteWheelS2C> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            EmoteWheelS2C::new
    );

    public final List<String> slots;

    public EmoteWheelS2C(List<String> slots) {
        this.slots = slots;
    }

    public EmoteWheelS2C(FriendlyByteBuf buf) {
        // Count first, then that many names, each capped at 64 characters as in encode.
        int n = buf.readVarInt();
        List<String> read = new ArrayList<>(n);
        for (int i = 0; i < n; i++) read.add(buf.readUtf(64));
        this.slots = read;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(slots.size());
        // A null slot is written as "", so ["wave", null] arrives on the client as ["wave", ""].
        for (String s : slots) buf.writeUtf(s == null ? "" : s, 64);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientEmotes.setWheel(slots));
    }
}
