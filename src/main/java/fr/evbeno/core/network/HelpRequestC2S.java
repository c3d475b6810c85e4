/*
 * Carries a help message of at most 512 characters from the client to HelpService, which receives
 * it together with the sending player.
 */
package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.server.HelpService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client -> serveur : demande d'aide staff. */
public class HelpRequestC2S implements CustomPacketPayload {

    public static final Type<HelpRequestC2S> TYPE = new Type<>(EvbenoCore.rl("help_request"));
    public static final StreamCodec<FriendlyByteBuf, HelpRequestC2S> STREAM_CODEC =
        StreamCodec.of((buf, msg) -> msg.encode(buf), HelpRequestC2S::new);

    public final String message;

    public HelpRequestC2S(String message) { this.message = message; }
    /**
     * The same 512 limit as encode; a longer string fails the read.
     */
    public HelpRequestC2S(FriendlyByteBuf buf) { this.message = buf.readUtf(512); }
    /**
     * A null message is sent as "".
     */
    public void encode(FriendlyByteBuf buf) { buf.writeUtf(message == null ? "" : message, 512); }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext ctx) {
        if (ctx.player() instanceof ServerPlayer player) {
            // The player comes from the context, not the payload, so the message is tied to
            // whoever sent it.
            HelpService.request(player, message);
        }
    }
}
