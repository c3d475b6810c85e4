/*
 * Empty request from the client to claim the daily reward. The server calls the claim, rebuilds
 * the "daily" page for that player and sends it back in a ShowPageS2C.
 */
package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.menu.Page;
import fr.evbeno.core.server.DailyService;
import fr.evbeno.core.server.PageService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Réclamer la récompense quotidienne, puis rafraîchir la page Daily. */
public class ClaimDailyC2S implements CustomPacketPayload {

    public static final Type<ClaimDailyC2S> TYPE = new Type<>(EvbenoCore.rl("claim_daily"));
    public static final StreamCodec<FriendlyByteBuf, ClaimDailyC2S> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            buf -> new ClaimDailyC2S(buf)
    );

    public ClaimDailyC2S() {}
    /**
     * Decoding and encoding read and write nothing, so the packet's type alone carries the
     * request.
     */
    public ClaimDailyC2S(FriendlyByteBuf buf) {}

    public void encode(FriendlyByteBuf buf) {}

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        // The page is built only after the claim call returns, and it is sent whatever the claim
        // did.
        DailyService.claim(player);
        Page page = PageService.build("daily", player);
        Net.toClient(player, new ShowPageS2C(page));
    }
}
