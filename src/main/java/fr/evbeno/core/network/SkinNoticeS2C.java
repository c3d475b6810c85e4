/*
 * Server-to-client feedback message with a success flag. The text is sent with a 256-character cap
 * followed by one boolean, and the handler queues SkinClientHooks.showNotice with the whole packet
 * on the client's main thread.
 */
package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** S2C: a skin feedback message, flagged as success or error. */
public class SkinNoticeS2C implements CustomPacketPayload {

    public static final Type<SkinNoticeS2C> TYPE = new Type<>(EvbenoCore.rl("skin_notice"));
    public static final StreamCodec<FriendlyByteBuf, SkinNoticeS2C> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            buf -> new SkinNoticeS2C(buf));

    public final String message;
    public final boolean success;

    public SkinNoticeS2C(String message, boolean success) {
        // Null text becomes empty so encode always has a string to write.
        this.message = message == null ? "" : message;
        this.success = success;
    }

    public SkinNoticeS2C(FriendlyByteBuf buf) {
        // Keep this cap equal to the 256 used in encode so any message the server can write, the
        // client can read.
        this.message = buf.readUtf(256);
        this.success = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(message, 256);
        buf.writeBoolean(success);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> fr.evbeno.core.client.skin.SkinClientHooks.showNotice(this));
    }
}
