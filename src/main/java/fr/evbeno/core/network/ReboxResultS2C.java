package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * S2C: the result of a rebox roll: a {@link #reel} of skin ids, the index of
 * the winning tile ({@link #winnerIndex}) and the shard payout if the skin was
 * a duplicate.
 */
public class ReboxResultS2C implements CustomPacketPayload {

    public static final Type<ReboxResultS2C> TYPE = new Type<>(EvbenoCore.rl("rebox_result"));
    public static final StreamCodec<FriendlyByteBuf, ReboxResultS2C> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            buf -> new ReboxResultS2C(buf));

    /** Skin ids forming the spinning reel, in order. */
    public final List<String> reel;
    /** True if the won skin was a duplicate. */
    public final boolean duplicate;
    /** Shards added on a duplicate. */
    public final int shardsGained;
    /** Box tier the roll came from. */
    public final String crate;
    /** Index in {@link #reel} of the won skin. */
    public final int winnerIndex;

    public ReboxResultS2C(List<String> reel, boolean duplicate, int shardsGained, String crate, int winnerIndex) {
        this.reel = reel;
        this.duplicate = duplicate;
        this.shardsGained = shardsGained;
        this.crate = crate;
        this.winnerIndex = winnerIndex;
    }

    public ReboxResultS2C(FriendlyByteBuf buf) {
        // Read order mirrors encode exactly: reel count and ids, duplicate flag, shards, crate,
        // winner index. Reordering either side shifts every later field.
        int n = buf.readVarInt();
        List<String> l = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            l.add(buf.readUtf(64));
        }
        this.reel = l;
        this.duplicate = buf.readBoolean();
        this.shardsGained = buf.readVarInt();
        this.crate = buf.readUtf(16);
        this.winnerIndex = buf.readVarInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(reel.size());
        for (String id : reel) {
            // writeUtf throws on ids longer than 64 characters, and the reader uses the same cap.
            buf.writeUtf(id, 64);
        }
        buf.writeBoolean(duplicate);
        buf.writeVarInt(shardsGained);
        buf.writeUtf(crate, 16);
        // A negative index goes out as 0. Indices past the end of the reel are left for winner()
        // to clamp.
        buf.writeVarInt(Math.max(0, winnerIndex));
    }

    /** The skin id at the winnerIndex (clamped to the reel), or empty when the reel is empty. */
    public String winner() {
        if (reel.isEmpty()) {
            return "";
        }
        // With 5 ids, winnerIndex 9 gives index 4 and -2 gives 0.
        int i = Math.max(0, Math.min(winnerIndex, reel.size() - 1));
        return reel.get(i);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        // enqueueWork runs the reel display on the client main thread.
        ctx.enqueueWork(() -> fr.evbeno.core.client.skin.SkinClientHooks.showRebox(this));
    }
}
