package fr.evbeno.core.network;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.skin.SkinShards;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Serverbound — le joueur tente d’acheter un élément de la boutique aux éclats.
 * <p>Trois natures, distinguées par {@code kind} :
 * <ul>
 *   <li>{@code "skin"}  — un skin (défaut) : {@code skinId} est l’id du skin ;</li>
 *   <li>{@code "emote"} — un emote ({@code skinId} = nom de l’emote) ;</li>
 *   <li>{@code "aura"}  — une aura ({@code skinId} = clé de l’aura).</li>
 * </ul>
 * Le résultat est renvoyé en <em>toast</em> ciblé via {@link SkinNoticeS2C}.
 */
public class BuySkinC2S implements CustomPacketPayload {

    public static final Type<BuySkinC2S> TYPE = new Type<>(EvbenoCore.rl("buy_skin"));

    public static final StreamCodec<FriendlyByteBuf, BuySkinC2S> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            BuySkinC2S::new
    );

    public final String skinId;
    /** Nature de l’article : {@code skin}, {@code emote} ou {@code aura}. */
    public final String kind;

    /** Achat d’un skin (kind = {@code skin}). */
    public BuySkinC2S(String skinId) {
        this(skinId, "skin");
    }

    public BuySkinC2S(String skinId, String kind) {
        // Null becomes "" and kind defaults to "skin", so encode never writes null.
        this.skinId = skinId == null ? "" : skinId;
        this.kind = kind == null ? "skin" : kind;
    }

    public BuySkinC2S(FriendlyByteBuf buf) {
        // Length limits must stay equal to those in encode: 64 for skinId, 16 for kind.
        this.skinId = buf.readUtf(64);
        this.kind = buf.readUtf(16);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(skinId, 64);
        buf.writeUtf(kind, 16);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        // La tentative est résolue côté serveur selon la nature demandée.
        SkinShards.Outcome outcome = switch (kind) {
            case "emote" -> SkinShards.buyEmote(player, skinId);
            case "aura" -> SkinShards.buyAura(player, skinId);
            default -> SkinShards.buy(player, skinId);
        };
        // Coût et libellé de l’article, pour le message renvoyé en toast.
        int cost = switch (kind) {
            case "emote" -> SkinShards.emoteCost(skinId);
            case "aura" -> SkinShards.auraCost(skinId);
            default -> SkinShards.cost(skinId);
        };
        String what = switch (kind) {
            case "emote" -> "Emote";
            case "aura" -> "Aura";
            default -> "Skin";
        };
        // This switch has no default, so adding a value to Outcome without a case here fails to
        // compile.
        String msg = switch (outcome) {
            case UNLOCKED -> "&a\u2714 " + what + " debloque ! &7-&b" + cost + " &7eclats";
            case ALREADY_OWNED -> "&7Tu possedes deja : &f" + what;
            case NOT_ENOUGH -> "&cEclats insuffisants &7(" + cost + " requis)";
            case NOT_PURCHASABLE -> "&cCeci ne peut pas etre debloque aux eclats.";
            case UNKNOWN_SKIN -> "&c" + what + " inconnu.";
        };
        // The second argument is true only for UNLOCKED.
        Net.toClient(player, new SkinNoticeS2C(msg, outcome == SkinShards.Outcome.UNLOCKED));
    }
}
