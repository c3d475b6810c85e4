package fr.evbeno.core.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Enregistrement des paquets réseau du mod. */
public final class Net {

    private Net() {}

    /**
     * Passed to the registrar as the network version. Both sides must register the same value, so
     * change it whenever any payload layout changes.
     */
    private static final String PROTOCOL = "3";

    public static void register(final RegisterPayloadHandlersEvent event) {
        PayloadRegistrar r = event.registrar(PROTOCOL);

        // Serveur -> client
        r.playToClient(OpenMenuS2C.TYPE, OpenMenuS2C.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));
        r.playToClient(ShowPageS2C.TYPE, ShowPageS2C.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));

        // Onboarding
        r.playToClient(OpenRulesS2C.TYPE, OpenRulesS2C.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));
        // Client-to-server payloads. The handlers shown here return early when the sender is not a
        // ServerPlayer.
        r.playToServer(OpenPageC2S.TYPE, OpenPageC2S.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));
        r.playToServer(AcceptRulesC2S.TYPE, AcceptRulesC2S.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));
        r.playToServer(HelpRequestC2S.TYPE, HelpRequestC2S.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));
        r.playToServer(ClaimDailyC2S.TYPE, ClaimDailyC2S.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));
        r.playToServer(PrestigeC2S.TYPE, PrestigeC2S.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));
        r.playToServer(EquipCosmeticC2S.TYPE, EquipCosmeticC2S.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));
        r.playToServer(ToggleFavoriteC2S.TYPE, ToggleFavoriteC2S.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));

        // Annuaire de serveurs + guide de quêtes
        r.playToClient(ServersS2C.TYPE, ServersS2C.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));
        r.playToClient(QuestGuideS2C.TYPE, QuestGuideS2C.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));
        r.playToServer(QuestGuideChoiceC2S.TYPE, QuestGuideChoiceC2S.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));
        r.playToServer(QuestGuideAutoClaimC2S.TYPE, QuestGuideAutoClaimC2S.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));
    }

    /**
     * Sends to this one player only.
     */
    public static void toClient(ServerPlayer player, CustomPacketPayload msg) {
        PacketDistributor.sendToPlayer(player, msg);
    }

    /** Vers le joueur et, en plus de lui, tous les joueurs le voyant (joueurs proches). */
    public static void toTrackingAndSelf(ServerPlayer player, CustomPacketPayload msg) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, msg);
    }

    /**
     * Client side only, where there is a single connection to the server.
     */
    public static void toServer(CustomPacketPayload msg) {
        PacketDistributor.sendToServer(msg);
    }
}
