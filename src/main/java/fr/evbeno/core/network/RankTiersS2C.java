/*
 * Server-to-client snapshot of the rank shop: the player's points, the earning rate and up to 16
 * tiers. Each tier has a name, up to 32 description lines, a price and a state code. encode and
 * the buffer constructor apply the same caps, and handling passes the decoded object to
 * RankTiersScreen.accept on the main thread.
 */
package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.client.screen.RankTiersScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** État de la pile de tiers, calculé côté serveur. */
public class RankTiersS2C implements CustomPacketPayload {

    public static final Type<RankTiersS2C> TYPE =
            new Type<>(EvbenoCore.rl("rank_tiers_data"));

    public static final StreamCodec<FriendlyByteBuf, RankTiersS2C> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> msg.encode(buf), RankTiersS2C::new);

    /**
     * state holds one of the int constants below.
     */
    public record Tier(String name, List<String> lines, long price, int state) {
    }

    /**
     * Tier state codes sent as a varint. Both sides must use the same numbers.
     */
    public static final int OWNED = 0;
    public static final int BUYABLE = 1;
    public static final int POOR = 2;
    public static final int LOCKED = 3;
    public static final int NOT_ON_SALE = 4;

    public final long points;
    public final double pointsPerMinute;
    public final List<Tier> tiers;

    public RankTiersS2C(long points, double pointsPerMinute, List<Tier> tiers) {
        this.points = points;
        this.pointsPerMinute = pointsPerMinute;
        this.tiers = tiers;
    }

    public RankTiersS2C(FriendlyByteBuf buf) {
        this.points = buf.readVarLong();
        this.pointsPerMinute = buf.readDouble();
        // The tier count is capped at 16, so a claimed count of 1000 only reads 16 tiers; a
        // well-formed sender never writes more than 16.
        int n = Math.min(buf.readVarInt(), 16);
        List<Tier> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            String name = buf.readUtf(256);
            // Lines per tier are capped at 32, the same cap encode applies.
            int nl = Math.min(buf.readVarInt(), 32);
            List<String> lines = new ArrayList<>(nl);
            for (int j = 0; j < nl; j++) lines.add(buf.readUtf(512));
            // Java evaluates arguments left to right, so price is read before state, matching the
            // write order in encode.
            list.add(new Tier(name, lines, buf.readVarLong(), buf.readVarInt()));
        }
        this.tiers = list;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarLong(points);
        buf.writeDouble(pointsPerMinute);
        // Extra tiers are dropped, not rejected: a list of 20 sends only the first 16, and the
        // count written matches what follows.
        int n = Math.min(tiers.size(), 16);
        buf.writeVarInt(n);
        for (int i = 0; i < n; i++) {
            Tier t = tiers.get(i);
            buf.writeUtf(t.name, 256);
            int nl = Math.min(t.lines.size(), 32);
            buf.writeVarInt(nl);
            for (int j = 0; j < nl; j++) buf.writeUtf(t.lines.get(j), 512);
            buf.writeVarLong(t.price);
            buf.writeVarInt(t.state);
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The whole message object is handed to the screen, which reads its public fields.
     */
    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> RankTiersScreen.accept(this));
    }
}
