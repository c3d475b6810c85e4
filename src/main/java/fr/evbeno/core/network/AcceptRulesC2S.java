/*
 * Carries the client's two rule checkboxes to the server. When both are ticked, the server records
 * the player's acceptance, logs it, raises the onboarding event and then lets the welcome film
 * continue.
 */
package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.cine.CineService;
import fr.evbeno.core.data.PlayerFlagsData;
import fr.evbeno.core.server.OnboardingService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Le joueur a lu le règlement et activé la case "versions expérimentales". */
public class AcceptRulesC2S implements CustomPacketPayload {

    public static final Type<AcceptRulesC2S> TYPE = new Type<>(EvbenoCore.rl("accept_rules"));
    public static final StreamCodec<FriendlyByteBuf, AcceptRulesC2S> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            buf -> new AcceptRulesC2S(buf)
    );

    public final boolean readRules;
    public final boolean acceptExperimental;

    public AcceptRulesC2S(boolean readRules, boolean acceptExperimental) {
        this.readRules = readRules;
        this.acceptExperimental = acceptExperimental;
    }

    /**
     * Fields are read in the same order that encode writes them, readRules first. Swapping the
     * order on either side would swap the two flags.
     */
    public AcceptRulesC2S(FriendlyByteBuf buf) {
        this.readRules = buf.readBoolean();
        this.acceptExperimental = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(readRules);
        buf.writeBoolean(acceptExperimental);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext ctx) {
        // If the context holds anything other than a server player, the packet is dropped and
        // nothing happens.
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        // Both flags must be true. A packet with only one of them ticked is ignored silently, and
        // the stored acceptance stays as it was.
        if (readRules && acceptExperimental) {
            // Acceptance is stored per UUID in server-wide data before the onboarding event and
            // the film step are triggered.
            PlayerFlagsData.get(player.server).setAccepted(player.getUUID(), true);
            EvbenoCore.LOGGER.info("[EvbenoCore] {} a accepte le reglement.", player.getGameProfile().getName());
            OnboardingService.event(player, "RULES_ACCEPTED");
            // Le film d'accueil attendait les regles.
            CineService.onRulesAccepted(player);
        }
    }
}
