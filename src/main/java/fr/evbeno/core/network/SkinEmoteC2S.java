/*
 * Empty client-to-server request with no fields, so encode writes nothing and the buffer
 * constructor reads nothing. The packet type alone tells the server to run
 * SkinService.triggerSkinEmote for the sending player.
 */
package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** C2S: ask the server to play the sender's skin emote. */
public class SkinEmoteC2S implements CustomPacketPayload {

    public static final Type<SkinEmoteC2S> TYPE = new Type<>(EvbenoCore.rl("skin_emote"));
    public static final StreamCodec<FriendlyByteBuf, SkinEmoteC2S> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            buf -> new SkinEmoteC2S(buf));

    public SkinEmoteC2S() {}

    public SkinEmoteC2S(FriendlyByteBuf buf) {}

    public void encode(FriendlyByteBuf buf) {}

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        // Packets whose context player is not a ServerPlayer are dropped without effect.
        if (ctx.player() instanceof net.minecraft.server.level.ServerPlayer player) {
            fr.evbeno.core.skin.SkinService.triggerSkinEmote(player);
        }
    }
}
