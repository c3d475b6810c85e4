/*
 * Sends a track id and a chapter id chosen on the client. The server records the choice through
 * QuestGuideService.choose, queued onto the main thread.
 */
package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.server.QuestGuideService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Le joueur choisit un chapitre pour une piste du guide de quêtes. */
public class QuestGuideChoiceC2S implements CustomPacketPayload {

    public static final Type<QuestGuideChoiceC2S> TYPE = new Type<>(EvbenoCore.rl("quest_guide_choice"));
    public static final StreamCodec<FriendlyByteBuf, QuestGuideChoiceC2S> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            buf -> new QuestGuideChoiceC2S(buf)
    );

    public final String track;
    public final String chapter;

    /**
     * Null arguments become empty strings so that encode can always write both values.
     */
    public QuestGuideChoiceC2S(String track, String chapter) {
        this.track = track == null ? "" : track;
        this.chapter = chapter == null ? "" : chapter;
    }

    public QuestGuideChoiceC2S(FriendlyByteBuf buf) {
        // These limits must match encode: 64 characters for the track and 128 for the chapter.
        // Reading a longer string fails, and the read order is track then chapter.
        this.track = buf.readUtf(64);
        this.chapter = buf.readUtf(128);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(track, 64);
        buf.writeUtf(chapter, 128);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        // No validation happens in this class. The track and chapter go to the service exactly as
        // received, inside work queued with enqueueWork.
        ctx.enqueueWork(() -> QuestGuideService.choose(player, track, chapter));
    }
}
