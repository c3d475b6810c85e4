/*
 * Empty request asking the server to attempt the player's prestige step. The server calls
 * ProgressionService.prestige, then rebuilds the "ranks" page and sends it back, whatever that
 * call did.
 */
package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.menu.Page;
import fr.evbeno.core.server.PageService;
import fr.evbeno.core.server.ProgressionService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Tenter la montée de prestige, puis rafraîchir la page Grades. */
public class PrestigeC2S implements CustomPacketPayload {

    public static final Type<PrestigeC2S> TYPE = new Type<>(EvbenoCore.rl("prestige"));
    public static final StreamCodec<FriendlyByteBuf, PrestigeC2S> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            buf -> new PrestigeC2S(buf)
    );

    public PrestigeC2S() {}
    /**
     * Nothing is read or written, so the packet's type alone carries the request.
     */
    public PrestigeC2S(FriendlyByteBuf buf) {}

    public void encode(FriendlyByteBuf buf) {}

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        ProgressionService.prestige(player);
        // The page is built after the prestige call returns, so it is built from whatever state
        // that call left behind.
        Page page = PageService.build("ranks", player);
        Net.toClient(player, new ShowPageS2C(page));
    }
}
