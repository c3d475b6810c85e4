/*
 * Handles a client's request to open a Rebox of a given tier. The server first asks SkinRebox for
 * a denial reason; if there is one, the player gets a colored chat message and the box is not
 * opened. Otherwise the box is opened and, when a result comes back, the reel, duplicate flag,
 * shards gained, crate rarity name and winning index go back in a ReboxResultS2C.
 */
package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.skin.SkinRebox;
import fr.evbeno.core.util.LegacyText;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Serverbound — le joueur demande l’ouverture d’une Rebox. En cas de refus, un
 * message lui est envoyé ; sinon le résultat (bande, doublon, éclats gagnés,
 * rareté de la caisse, index gagnant) est renvoyé au client pour l’animation.
 */
public class OpenReboxC2S implements CustomPacketPayload {

    public static final Type<OpenReboxC2S> TYPE = new Type<>(EvbenoCore.rl("open_rebox"));

    public static final StreamCodec<FriendlyByteBuf, OpenReboxC2S> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            OpenReboxC2S::new
    );

    public final String tier;

    public OpenReboxC2S(String tier) {
        this.tier = tier == null ? "" : tier;
    }

    public OpenReboxC2S(FriendlyByteBuf buf) {
        this.tier = buf.readUtf(32);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(tier, 32);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        // A null denial means the open is allowed; checking first means a refused request never
        // reaches open.
        SkinRebox.Denial denial = SkinRebox.denial(player, tier);
        if (denial != null) {
            // The switch expression must cover every Denial constant, and each maps to one chat
            // line parsed from legacy color codes.
            String msg = switch (denial) {
                case DISABLED -> "&cLes Rebox Skin sont momentanement indisponibles.";
                case NO_BOX -> "&cTu n'as aucune Rebox Skin de ce type. &7Rends-toi sur la boutique pour en obtenir.";
                case EMPTY_REGISTRY -> "&cAucun skin n'est disponible pour le moment.";
                case UNKNOWN_TIER -> "&cCe type de Rebox n'existe pas.";
            };
            player.sendSystemMessage(LegacyText.parse(msg));
            return;
        }
        SkinRebox.Result r = SkinRebox.open(player, tier);
        // A null result sends nothing to the client, not even a message.
        if (r != null) {
            // The crate rarity is read from the config for this tier and sent by its enum name.
            String crateRarity = ConfigManager.rebox().tier(tier).crateRarity().name();
            Net.toClient(player, new ReboxResultS2C(r.reel(), r.duplicate(), r.shardsGained(),
                    crateRarity, r.winnerIndex()));
        }
    }
}
