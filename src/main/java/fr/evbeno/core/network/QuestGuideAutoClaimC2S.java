/*
 * Carries one boolean from the client to the server to switch automatic reward claiming on or off.
 * The server applies it through QuestGuideService.setAutoClaim as queued work on the main thread.
 */
package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.server.QuestGuideService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Le joueur active ou désactive la réclamation automatique des récompenses. */
public class QuestGuideAutoClaimC2S implements CustomPacketPayload {

    public static final Type<QuestGuideAutoClaimC2S> TYPE = new Type<>(EvbenoCore.rl("quest_guide_auto_claim"));
    public static final StreamCodec<FriendlyByteBuf, QuestGuideAutoClaimC2S> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            buf -> new QuestGuideAutoClaimC2S(buf)
    );

    public final boolean on;

    public QuestGuideAutoClaimC2S(boolean on) { this.on = on; }
    /**
     * A single boolean on the wire, where true means enable. Encode writes that same single
     * boolean.
     */
    public QuestGuideAutoClaimC2S(FriendlyByteBuf buf) { this.on = buf.readBoolean(); }

    public void encode(FriendlyByteBuf buf) { buf.writeBoolean(on); }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext ctx) {
        // Only server players are handled; any other context player makes the packet a no-op.
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        // The update is queued with enqueueWork, capturing the player and the flag at this point.
        // The service call then runs on the main thread, not the network thread.
        ctx.enqueueWork(() -> QuestGuideService.setAutoClaim(player, on));
    }
}
