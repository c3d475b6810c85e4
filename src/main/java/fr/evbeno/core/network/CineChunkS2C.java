package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.client.cine.CineMedia;

import net.minecraft.network.FriendlyByteBuf;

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

    /**
     * offset and size are carried as given, apart from the data array, and are not checked against
     * its length.
     */
    public CineChunkS2C(String sha1, int offset, int size, byte[] data) {
        this.sha1 = sha1;
        this.offset = offset;
        this.size = size;
        this.data = data;
    }

    /**
     * Reads fields in the same order as encode: sha1, offset, size, then data.
     */
    public CineChunkS2C(FriendlyByteBuf buf) {
        this.sha1 = buf.m_130136_(64);
        this.offset = buf.m_130242_();
        this.size = buf.m_130242_();
        this.data = buf.m_130052_();
    }

    @Override
    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(sha1, 64);
        buf.m_130130_(offset);
        buf.m_130130_(size);
        buf.m_130087_(data);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The chunk is handed over through the context executor, never applied on the network call
     * itself.
     */
    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> CineMedia.onChunk(sha1, offset, size, data));
    }
}
