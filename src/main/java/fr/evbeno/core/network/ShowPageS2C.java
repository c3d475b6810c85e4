package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.client.ClientHooks;
import fr.evbeno.core.menu.Page;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Le serveur envoie au client une page construite, à ouvrir par-dessus l'écran courant.
 * Page porte son propre format réseau (encode / decode).
 */
public class ShowPageS2C implements CustomPacketPayload {

    public static final Type<ShowPageS2C> TYPE = new Type<>(EvbenoCore.rl("show_page"));
    public static final StreamCodec<FriendlyByteBuf, ShowPageS2C> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> msg.encode(buf), ShowPageS2C::new);

    public final Page page;

    public ShowPageS2C(Page page) {
        this.page = page;
    }

    public ShowPageS2C(FriendlyByteBuf buf) {
        this.page = Page.decode(buf);
    }

    public void encode(FriendlyByteBuf buf) {
        page.encode(buf);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(final IPayloadContext ctx) {
        // The screen opens on the client main thread, not on the network thread.
        ctx.enqueueWork(() -> ClientHooks.showPage(this));
    }
}
