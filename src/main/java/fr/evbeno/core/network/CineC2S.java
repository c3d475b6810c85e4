/*
 * Client-to-server message that carries an operation name and a free-form value. It decodes both
 * strings and passes them to CineService along with the sending player.
 */
package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.cine.CineService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class CineC2S implements CustomPacketPayload {

    public static final Type<CineC2S> TYPE =
            new Type<>(EvbenoCore.rl("cine_up"));

    public static final StreamCodec<FriendlyByteBuf, CineC2S> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> msg.encode(buf), CineC2S::new);

    public final String op;
    public final String value;

    public CineC2S(String op, String value) {
        this.op = op;
        this.value = value;
    }

    /**
     * Reads the fields in the same order and with the same limits as encode; a longer string fails
     * decoding instead of being truncated.
     */
    public CineC2S(FriendlyByteBuf buf) {
        this.op = buf.readUtf(32);
        this.value = buf.readUtf(8192);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(op, 32);
        buf.writeUtf(value, 8192);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Only a server-side player is forwarded. The call runs directly inside the handler and is not
     * queued through enqueueWork.
     */
    public void handle(IPayloadContext ctx) {
        if (ctx.player() instanceof ServerPlayer sp) CineService.onClient(sp, op, value);
    }
}
