/*
 * Client request for the rank shop. It sends one tier index: if the index is 0 or more,
 * RankShopService tries to buy that tier. In both cases, the current state is sent back to the
 * player.
 */
package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.server.RankShopService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Index >= 0 = achat de ce palier ; négatif = simple demande d'état. L'état est renvoyé dans les deux cas. */
public class RankTiersC2S implements CustomPacketPayload {

    public static final Type<RankTiersC2S> TYPE =
            new Type<>(EvbenoCore.rl("rank_tiers"));

    public static final StreamCodec<FriendlyByteBuf, RankTiersC2S> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> msg.encode(buf), RankTiersC2S::new);

    public final int index;

    public RankTiersC2S(int index) {
        this.index = index;
    }

    public RankTiersC2S(FriendlyByteBuf buf) {
        // Sent as a fixed 4-byte int, not a varint, because varints are poor at encoding negative
        // values such as -1.
        this.index = buf.readInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(index);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer sp)) return;
        // For example, index 2 buys the third tier and then refreshes, while -1 only refreshes.
        if (index >= 0) {
            RankShopService.buy(sp, index);
        }
        // Runs after any purchase, so the returned state already includes that purchase.
        RankShopService.send(sp);
    }
}
