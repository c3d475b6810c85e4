/*
 * Server-to-client title wardrobe: a list of title entries, the id of the title currently worn and
 * the title price. Each entry travels as id, family, label, suffix and owned flag; the worn id and
 * then the price as a double follow, and the buffer constructor reads in that same order. The
 * handler queues ClientTitles.receive with the whole packet on the client's main thread.
 */
package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** S2C: the title list, the worn title and the title price. */
public class TitlesS2C implements CustomPacketPayload {

    public static final Type<TitlesS2C> TYPE = new Type<>(EvbenoCore.rl("titles"));
    public static final StreamCodec<FriendlyByteBuf, TitlesS2C> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            buf -> new TitlesS2C(buf));

    public final List<Entry> entries;
    /** Empty when nothing is worn. */
    public final String worn;
    /** Price of a title. */
    public final double price;

    public TitlesS2C(List<Entry> entries, String worn, double price) {
        // Null list and worn id are replaced with an empty list and empty string so encode can
        // iterate and write without null checks.
        this.entries = entries == null ? List.of() : entries;
        this.worn = worn == null ? "" : worn;
        this.price = price;
    }

    public TitlesS2C(FriendlyByteBuf buf) {
        int n = buf.readVarInt();
        List<Entry> out = new ArrayList<>(n);
        // Java evaluates arguments left to right, so these five reads follow the record's
        // component order and match encode's write order.
        for (int i = 0; i < n; i++) out.add(new Entry(buf.readUtf(64), buf.readUtf(32), buf.readUtf(64), buf.readUtf(256), buf.readBoolean()));
        this.entries = out;
        this.worn = buf.readUtf(64);
        this.price = buf.readDouble();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(entries.size());
        for (Entry e : entries) {
            buf.writeUtf(e.id(), 64);
            buf.writeUtf(e.family(), 32);
            buf.writeUtf(e.label(), 64);
            buf.writeUtf(e.suffix(), 256);
            buf.writeBoolean(e.owned());
        }
        buf.writeUtf(worn, 64);
        buf.writeDouble(price);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> fr.evbeno.core.client.skin.ClientTitles.receive(this));
    }

    public record Entry(String id, String family, String label, String suffix, boolean owned) {}
}
