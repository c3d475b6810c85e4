/*
 * Carries the player's quest guide state to the client: three flags, a list of tracks, the chosen
 * chapter per track and a map of hints. Encoding caps every list and map at a fixed size and every
 * string at a fixed length. Decoding applies the same caps, so both sides agree on the bounds. The
 * decoded object holds unmodifiable copies and is passed to ClientHooks.questGuide as queued work.
 */
package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.client.ClientHooks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * État du guide de quêtes du joueur, envoyé au client : pistes, choix par piste
 * ({@code chosen}) et indices ({@code hints}).
 */
public class QuestGuideS2C implements CustomPacketPayload {

    public static final Type<QuestGuideS2C> TYPE = new Type<>(EvbenoCore.rl("quest_guide"));
    public static final StreamCodec<FriendlyByteBuf, QuestGuideS2C> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            buf -> new QuestGuideS2C(buf)
    );

    // Bornes de sécurité au décodage : un payload mal formé ne doit pas pouvoir
    // allouer n'importe quelle taille.
    private static final int MAX_TRACKS = 8;
    /**
     * A track's chapters and its choices both use this cap, with a 128-character limit per string.
     */
    private static final int MAX_LIST = 64;
    private static final int MAX_HINTS = 512;

    /**
     * Per-track string limits on the wire are 64 characters for id, 256 for title and 128 for
     * group. The decoder and encode both use these.
     */
    public record Track(String id, String title, List<String> chapters, String group, List<String> choices) {}

    public final boolean enabled;
    public final boolean autoClaimOffered;
    public final boolean autoClaim;
    public final List<Track> tracks;
    public final Map<String, String> chosen;
    public final Map<String, String> hints;

    public QuestGuideS2C(boolean enabled, boolean autoClaimOffered, boolean autoClaim, List<Track> tracks,
                         Map<String, String> chosen, Map<String, String> hints) {
        this.enabled = enabled;
        this.autoClaimOffered = autoClaimOffered;
        this.autoClaim = autoClaim;
        this.tracks = tracks;
        this.chosen = chosen;
        this.hints = hints;
    }

    public QuestGuideS2C(FriendlyByteBuf buf) {
        this.enabled = buf.readBoolean();
        this.autoClaimOffered = buf.readBoolean();
        this.autoClaim = buf.readBoolean();
        // A declared count above 8 is clamped, so at most 8 tracks are read and the list is sized
        // from that clamped value.
        int n = Math.min(buf.readVarInt(), MAX_TRACKS);
        List<Track> read = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            String id = buf.readUtf(64);
            String title = buf.readUtf(256);
            List<String> chapters = readList(buf);
            String group = buf.readUtf(128);
            List<String> choices = readList(buf);
            read.add(new Track(id, title, chapters, group, choices));
        }
        // List.copyOf gives the client an unmodifiable list.
        this.tracks = List.copyOf(read);
        // chosen is capped like tracks at 8 entries, with 64-character keys and 128-character
        // values. hints allow 512 entries with 32-character keys and 512-character values,
        // matching writeMap in encode.
        this.chosen = readMap(buf, MAX_TRACKS, 64, 128);
        this.hints = readMap(buf, MAX_HINTS, 32, 512);
    }

    private static List<String> readList(FriendlyByteBuf buf) {
        int m = Math.min(buf.readVarInt(), MAX_LIST);
        List<String> out = new ArrayList<>(m);
        for (int j = 0; j < m; j++) out.add(buf.readUtf(128));
        return List.copyOf(out);
    }

    private static Map<String, String> readMap(FriendlyByteBuf buf, int max,
                                               int keyLen, int valueLen) {
        int m = Math.min(buf.readVarInt(), max);
        // A repeated key keeps the last value read, so the map can end up with fewer entries than
        // the count read.
        Map<String, String> out = new LinkedHashMap<>();
        for (int i = 0; i < m; i++) {
            out.put(buf.readUtf(keyLen), buf.readUtf(valueLen));
        }
        // Map.copyOf returns an unmodifiable map whose iteration order is not the insertion order.
        return Map.copyOf(out);
    }

    private static void writeList(FriendlyByteBuf buf, List<String> list) {
        // Sends at most 64 strings. For example, a track with 70 chapters sends a count of 64 and
        // only its first 64 chapters.
        List<String> sent = list.subList(0, Math.min(list.size(), MAX_LIST));
        buf.writeVarInt(sent.size());
        for (String s : sent) buf.writeUtf(s, 128);
    }

    private static void writeMap(FriendlyByteBuf buf, Map<String, String> map, int max,
                                 int keyLen, int valueLen) {
        // Entries are copied into a list in the map's iteration order so that only the first max
        // of them are kept. With 600 hints, 512 are sent, and which ones depends on that order.
        List<Map.Entry<String, String>> entries = new java.util.ArrayList<>(map.entrySet());
        entries = entries.subList(0, Math.min(entries.size(), max));
        buf.writeVarInt(entries.size());
        for (Map.Entry<String, String> e : entries) {
            buf.writeUtf(e.getKey(), keyLen);
            buf.writeUtf(e.getValue(), valueLen);
        }
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(enabled);
        buf.writeBoolean(autoClaimOffered);
        buf.writeBoolean(autoClaim);
        // Tracks are truncated the same way: 10 tracks send a count of 8 and only the first 8
        // records. Each track is written as id, title, chapters, group, choices, which the
        // decoding constructor mirrors.
        List<Track> sent = tracks.subList(0, Math.min(tracks.size(), MAX_TRACKS));
        buf.writeVarInt(sent.size());
        for (Track t : sent) {
            buf.writeUtf(t.id(), 64);
            buf.writeUtf(t.title(), 256);
            writeList(buf, t.chapters());
            buf.writeUtf(t.group(), 128);
            writeList(buf, t.choices());
        }
        writeMap(buf, chosen, MAX_TRACKS, 64, 128);
        writeMap(buf, hints, MAX_HINTS, 32, 512);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext ctx) {
        // The client hook is queued with enqueueWork so that it runs on the main client thread.
        ctx.enqueueWork(() -> ClientHooks.questGuide(this));
    }
}
