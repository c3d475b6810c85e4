/*
 * Server-to-client message made of a short operation name and a JSON string. On the client it is
 * queued as work and passed to CineClient.onMessage, which interprets both.
 */
package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.client.cine.CineClient;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class CineS2C implements CustomPacketPayload {

    /** Plafond de taille du JSON. */
    private static final int MAX_JSON = 262144;

    public static final Type<CineS2C> TYPE =
            new Type<>(EvbenoCore.rl("cine"));

    public static final StreamCodec<FriendlyByteBuf, CineS2C> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> msg.encode(buf), CineS2C::new);

    public final String op;
    public final String json;

    public CineS2C(String op, String json) {
        this.op = op;
        this.json = json;
    }

    /**
     * The op name is limited to 32 characters and the JSON to MAX_JSON; encode uses the same
     * limits, so a larger string fails on the sending side rather than arriving cut off.
     */
    public CineS2C(FriendlyByteBuf buf) {
        this.op = buf.readUtf(32);
        this.json = buf.readUtf(MAX_JSON);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(op, 32);
        buf.writeUtf(json, MAX_JSON);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * CineClient is called from queued work rather than directly from the network handler.
     */
    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> CineClient.onMessage(op, json));
    }
}
