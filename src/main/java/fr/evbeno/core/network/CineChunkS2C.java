/*
 * Carries one slice of a media file from the server to the client. The file is keyed by its sha1
 * string, and each slice gives its offset, a size and the bytes themselves. On arrival,
 * CineMedia.onChunk receives all four values, so reassembly depends entirely on that method.
 */
package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.client.cine.CineMedia;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Une tranche d'un média (identifié par son sha1), envoyée du serveur au client. */
public class CineChunkS2C implements CustomPacketPayload {

    public static final Type<CineChunkS2C> TYPE =
            new Type<>(EvbenoCore.rl("cine_chunk"));

    public static final StreamCodec<FriendlyByteBuf, CineChunkS2C> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> msg.encode(buf), CineChunkS2C::new);

    public final String sha1;
    public final int offset;
    public final int size;
    public final byte[] data;

    public CineChunkS2C(String sha1, int offset, int size, byte[] data) {
        this.sha1 = sha1;
        this.offset = offset;
        this.size = size;
        this.data = data;
    }

    /**
     * Field order here must match encode exactly (string, two varints, byte array), because the
     * buffer has no field tags.
     */
    public CineChunkS2C(FriendlyByteBuf buf) {
        this.sha1 = buf.readUtf(64);
        this.offset = buf.readVarInt();
        this.size = buf.readVarInt();
        // The byte array carries its own length prefix, so its length is read from the buffer and
        // is not checked against size here.
        this.data = buf.readByteArray();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(sha1, 64);
        buf.writeVarInt(offset);
        buf.writeVarInt(size);
        buf.writeByteArray(data);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Queued for the main thread instead of running on the network thread.
     */
    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> CineMedia.onChunk(sha1, offset, size, data));
    }
}
