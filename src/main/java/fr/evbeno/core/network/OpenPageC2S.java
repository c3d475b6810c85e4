/*
 * Asks the server for a sub-page by id, limited to 64 characters. The server builds the page for
 * the sending player with PageService and replies with a ShowPageS2C that holds the finished Page.
 */
package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.menu.Page;
import fr.evbeno.core.server.PageService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client -> serveur : demande l'ouverture d'une sous-page (id). Le serveur construit et renvoie la Page. */
public class OpenPageC2S implements CustomPacketPayload {

    public static final Type<OpenPageC2S> TYPE = new Type<>(EvbenoCore.rl("open_page"));
    public static final StreamCodec<FriendlyByteBuf, OpenPageC2S> STREAM_CODEC =
        StreamCodec.of((buf, msg) -> msg.encode(buf), OpenPageC2S::new);

    public final String pageId;

    public OpenPageC2S(String pageId) {
        this.pageId = pageId;
    }

    public OpenPageC2S(FriendlyByteBuf buf) {
        // Capped at 64 characters, the same limit encode uses. A longer id fails the read.
        this.pageId = buf.readUtf(64);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(pageId, 64);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        if (ctx.player() instanceof ServerPlayer player) {
            // The id arrives as the client sent it. PageService.build decides what page comes back
            // for that id and player.
            Page page = PageService.build(pageId, player);
            // The reply goes only to the requesting player.
            Net.toClient(player, new ShowPageS2C(page));
        }
    }
}
