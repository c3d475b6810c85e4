/*
 * Runs the rank shop, paid with progression points. send gives the client every configured tier
 * with its state, plus the player's whole points and the default points per minute; buy recomputes
 * the same state for one index and acts on it. state checks, in this order, ownership, whether the
 * tier has commands, the previous tier when requirePrevious is set, and the price. A tier is owned
 * through a purchase recorded in the player's progress, LuckPerms group membership, or the
 * group.<id> permission.
 */
package fr.evbeno.core.server;

import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.RankShopConfigFile;
import fr.evbeno.core.data.PlayerProgress;
import fr.evbeno.core.data.ProgressionStore;
import fr.evbeno.core.network.Net;
import fr.evbeno.core.network.RankTiersS2C;
import fr.evbeno.core.util.Da;
import fr.evbeno.core.util.LegacyText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.server.level.ServerPlayer;

/**
 * Boutique de grades, payes avec les points de progression.
 */
public final class RankShopService {

    private RankShopService() {}

    public static void send(ServerPlayer player) {
        PlayerProgress pr = ProgressionStore.get(player.getUUID());
        List<RankShopConfigFile.Tier> tiers = ConfigManager.rankShop().tiers;
        List<RankTiersS2C.Tier> out = new ArrayList<>();
        for (int i = 0; i < tiers.size(); i++) {
            RankShopConfigFile.Tier t = tiers.get(i);
            // The index passed to state is the tier's position in the list, the same index that
            // buy receives.
            out.add(new RankTiersS2C.Tier(t.name, t.lines == null ? List.of() : t.lines,
                    t.price, state(player, pr, i)));
        }
        Net.toClient(player, new RankTiersS2C(pr.wholePoints(), ConfigManager.afkPoints().defaultPointsPerMinute, out));
    }

    private static boolean owned(ServerPlayer player, PlayerProgress pr, RankShopConfigFile.Tier t) {
        // A recorded purchase counts before any group check, so a bought tier stays owned whatever
        // the LuckPerms groups say.
        if (pr.boughtTiers.contains(t.id)) return true;
        if (t.id == null || t.id.isBlank()) return false;
        // Appartenance reelle au groupe LuckPerms, sinon la permission group.<id>.
        String group = t.id.trim().toLowerCase(Locale.ROOT);
        try {
            Boolean member = LuckPermsMeta.inGroup(player.getUUID(), group);
            if (member != null) return member;
        } catch (Throwable ignored) {
            // LuckPerms indisponible : on replie sur la permission equivalente
        }
        // Reached when LuckPerms gives no answer or throws.
        return Perms.has(player, "group." + group);
    }

    /** Etat d'un palier, une source parlante pour le bouton comme pour le message d'erreur. */
    public static int state(ServerPlayer player, PlayerProgress pr, int i) {
        RankShopConfigFile cfg = ConfigManager.rankShop();
        RankShopConfigFile.Tier t = cfg.tiers.get(i);
        if (owned(player, pr, t)) return RankTiersS2C.OWNED;
        // A tier with no commands is never for sale, even when the player can afford it.
        if (t.commands == null || t.commands.isEmpty()) return RankTiersS2C.NOT_ON_SALE;
        // Example: with requirePrevious set and tier 1 not owned, tier 2 is LOCKED even with
        // enough points.
        if (cfg.requirePrevious && i > 0 && !owned(player, pr, cfg.tiers.get(i - 1))) return RankTiersS2C.LOCKED;
        // The price is compared with points here, while the shortfall message below uses
        // wholePoints.
        return pr.points >= t.price ? RankTiersS2C.BUYABLE : RankTiersS2C.POOR;
    }

    public static void buy(ServerPlayer player, int index) {
        List<RankShopConfigFile.Tier> tiers = ConfigManager.rankShop().tiers;
        // Out-of-range indexes are ignored without a message.
        if (index < 0 || index >= tiers.size()) return;
        PlayerProgress pr = ProgressionStore.get(player.getUUID());
        RankShopConfigFile.Tier t = tiers.get(index);
        switch (state(player, pr, index)) {
            case RankTiersS2C.OWNED -> player.sendSystemMessage(Da.info(LegacyText.parse(
                    "&7Tu possèdes déjà " + t.name + "&7.")));
            case RankTiersS2C.LOCKED -> player.sendSystemMessage(Da.info(LegacyText.parse(
                    "&cDébloque d'abord " + tiers.get(index - 1).name + "&c.")));
            case RankTiersS2C.NOT_ON_SALE -> player.sendSystemMessage(Da.info(LegacyText.parse(
                    t.name + " &cn'est pas encore en vente.")));
            case RankTiersS2C.BUYABLE -> {
                // Points are taken, the tier is recorded and the store is saved before the
                // commands run, so the purchase is on disk even if a command fails.
                pr.points -= t.price;
                pr.boughtTiers.add(t.id);
                ProgressionStore.markDirty();
                ProgressionStore.saveIfDirty();
                RewardCommands.run(player, t.commands);
                player.sendSystemMessage(Da.info(LegacyText.parse(
                        "&d&l✦ &fTu as achete " + t.name + " &fpour &e" + t.price + " points&f.")));
                // Le kit accompagne l'achat.
                KitService.grant(player, t.kit);
                // The purchase is counted under the tier id; for a tier with no kit set, grant
                // just returns false and nothing is said.
                UsageStats.inc("rankshop.buy." + t.id);
            }
            // Reached for POOR.
            default -> player.sendSystemMessage(Da.info(LegacyText.parse(
                    "&cIl te manque &e" + (t.price - pr.wholePoints()) + " points &cpour " + t.name + "&c.")));
        }
    }
}
