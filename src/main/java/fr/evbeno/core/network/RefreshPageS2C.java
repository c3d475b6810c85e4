/*
 * Sends a whole Page to the client so an open menu can redraw it. The Page handles its own
 * encoding and decoding, and the client queues the update through ClientHooks.refreshPage.
 */
package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.client.ClientHooks;
import fr.evbeno.core.menu.Page;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class RefreshPageS2C implements CustomPacketPayload {

    public static final Type<RefreshPageS2C> TYPE =
            new Type<>(EvbenoCore.rl("refresh_page"));

    public static final StreamCodec<FriendlyByteBuf, RefreshPageS2C> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> msg.encode(buf), RefreshPageS2C::new);

    public final Page page;

    public RefreshPageS2C(Page page) {
        this.page = page;
    }

    public RefreshPageS2C(FriendlyByteBuf buf) {
        // Wire format depends entirely on Page.decode, which must read exactly what Page.encode
        // writes.
        this.page = Page.decode(buf);
    }

    public void encode(FriendlyByteBuf buf) {
        page.encode(buf);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        // The page is refreshed from queued work, after the packet has been fully decoded.
        ctx.enqueueWork(() -> ClientHooks.refreshPage(this));
    }
}
