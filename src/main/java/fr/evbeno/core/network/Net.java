/*
 * Registers every custom payload of the mod under one protocol version and offers helpers for
 * sending them. register must run when NeoForge fires RegisterPayloadHandlersEvent. Each
 * registration binds a type, its stream codec and a handler that simply calls the payload's own
 * handle method. Server-to-client types go through playToClient and client-to-server types through
 * playToServer, so each payload only has a handler in its declared direction. The send helpers
 * wrap PacketDistributor for one player, for a player and everyone tracking them, and for the
 * server.
 */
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
     * Version string given to the registrar. Client and server must register under the same value
     * for these channels to be accepted between them, so it must move whenever any payload's wire
     * format changes.
     */
    private static final String PROTOCOL = "3";

    public static void register(final RegisterPayloadHandlersEvent event) {
        // All payloads below share this one registrar, and therefore this one version.
        PayloadRegistrar r = event.registrar(PROTOCOL);

        // Serveur -> client
        r.playToClient(OpenMenuS2C.TYPE, OpenMenuS2C.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));
        // Every handler lambda only forwards to the payload's handle method. Any thread handling,
        // such as enqueueWork, is decided inside that method.
        r.playToClient(ShowPageS2C.TYPE, ShowPageS2C.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));

        // Onboarding
        r.playToClient(OpenRulesS2C.TYPE, OpenRulesS2C.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));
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

        // Points AFK, boutique de rangs, HUD masque et voyage entre mondes
        r.playToClient(OpenScreenS2C.TYPE, OpenScreenS2C.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));
        r.playToClient(RankTiersS2C.TYPE, RankTiersS2C.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));
        r.playToClient(HudS2C.TYPE, HudS2C.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));
        r.playToServer(RankTiersC2S.TYPE, RankTiersC2S.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));
        r.playToServer(TravelC2S.TYPE, TravelC2S.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));

        // Cosmetiques : skins, boites, emotes et titres
        r.playToClient(SkinSyncS2C.TYPE, SkinSyncS2C.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));
        r.playToClient(SkinInventoryS2C.TYPE, SkinInventoryS2C.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));
        r.playToClient(SkinNoticeS2C.TYPE, SkinNoticeS2C.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));
        r.playToClient(OpenSkinS2C.TYPE, OpenSkinS2C.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));
        r.playToClient(ReboxResultS2C.TYPE, ReboxResultS2C.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));
        r.playToClient(EmoteSyncS2C.TYPE, EmoteSyncS2C.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));
        r.playToClient(EmoteWheelS2C.TYPE, EmoteWheelS2C.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));
        r.playToClient(SkinEmoteS2C.TYPE, SkinEmoteS2C.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));
        r.playToClient(TitlesS2C.TYPE, TitlesS2C.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));
        r.playToServer(EquipSkinC2S.TYPE, EquipSkinC2S.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));
        r.playToServer(BuySkinC2S.TYPE, BuySkinC2S.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));
        r.playToServer(OpenReboxC2S.TYPE, OpenReboxC2S.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));
        r.playToServer(PlayEmoteC2S.TYPE, PlayEmoteC2S.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));
        r.playToServer(SetEmoteSlotC2S.TYPE, SetEmoteSlotC2S.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));
        r.playToServer(SkinEmoteC2S.TYPE, SkinEmoteC2S.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));
        r.playToServer(OpenTitlesC2S.TYPE, OpenTitlesC2S.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));
        r.playToServer(WearTitleC2S.TYPE, WearTitleC2S.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));
        r.playToClient(RefreshPageS2C.TYPE, RefreshPageS2C.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));

        // Cinematiques : film, scenes et medias envoyes par tranches
        r.playToClient(CineS2C.TYPE, CineS2C.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));
        r.playToClient(CineChunkS2C.TYPE, CineChunkS2C.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));
        r.playToServer(CineC2S.TYPE, CineC2S.STREAM_CODEC, (payload, ctx) -> payload.handle(ctx));
    }

    /**
     * Sends the payload only to that single player's connection.
     */
    public static void toClient(ServerPlayer player, CustomPacketPayload msg) {
        PacketDistributor.sendToPlayer(player, msg);
    }

    /** Vers le joueur et, en plus de lui, tous les joueurs le voyant (joueurs proches). */
    public static void toTrackingAndSelf(ServerPlayer player, CustomPacketPayload msg) {
        // Reaches the player plus every client currently tracking that player's entity. Use it for
        // anything nearby players must also see.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, msg);
    }

    /** Le client du joueur a-t-il le canal des cinematiques ? */
    public static boolean canSend(ServerPlayer player) {
        // The null check comes first so that a player without a connection yields false instead of
        // failing. Only the cinematic channel is probed, so a true result proves nothing about the
        // other channels.
        return player.connection != null && player.connection.hasChannel(CineS2C.TYPE);
    }

    /**
     * Client-side helper that sends the payload to the server the local client is connected to.
     */
    public static void toServer(CustomPacketPayload msg) {
        PacketDistributor.sendToServer(msg);
    }
}
