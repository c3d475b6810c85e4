package fr.evbeno.core.server;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.MarketConfigFile;
import fr.evbeno.core.data.MarketStore;
import fr.evbeno.core.util.AzuriomClient;
import fr.evbeno.core.util.LegacyText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Le Marche ReCoin : la boutique est ouverte quand elle est activee et que le site est relie.
 *
 * <p>Le solde vit sur le site. Un achat est inscrit au journal ({@link MarketStore}) avant d'etre
 * debite, puis livre en lancant les commandes du produit. La cle d'unicite envoyee au site permet
 * de reprendre un achat interrompu sans debiter deux fois. Les reponses arrivent sur le fil du
 * serveur, sous forme de texte a codes {@code &}.</p>
 */
public final class MarketService {

    private static final DecimalFormat MONEY = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US));

    private MarketService() {}

    /** Vrai si la boutique est activee et que le lien vers le site est pret. */
    public static boolean available() {
        return ConfigManager.market().enabled && AzuriomClient.ready();
    }

    /** Un montant en ReCoin, sans decimales inutiles : 12, 4.5, 9.99. */
    public static String money(double amount) {
        return MONEY.format(amount);
    }

    /** Cle d'unicite d'une remise : la meme remise ne credite qu'une fois. */
    public static String rewardKey(UUID uuid, String reason, String stamp) {
        return "reward:" + uuid + ":" + reason + ":" + stamp;
    }

    /** Verifie le catalogue charge et signale ce qui empechera une vente. */
    public static void validate() {
        MarketConfigFile cfg = ConfigManager.market();
        if (!cfg.enabled) return;
        if (!AzuriomClient.ready()) {
            EvbenoCore.LOGGER.warn("[EvbenoCore] Marche active mais site non relie : boutique indisponible.");
        }
        Set<String> seen = new HashSet<>();
        for (String id : cfg.productIds()) {
            if (!seen.add(id.toLowerCase(Locale.ROOT))) {
                EvbenoCore.LOGGER.warn("[EvbenoCore] Marche : produit en double « {} ».", id);
            }
            MarketConfigFile.Product p = cfg.product(id);
            if (p.price < 0) EvbenoCore.LOGGER.warn("[EvbenoCore] Marche : prix negatif pour « {} ».", id);
            if (p.commands.isEmpty()) EvbenoCore.LOGGER.warn("[EvbenoCore] Marche : « {} » ne livre rien.", id);
        }
    }

    /** Le solde du joueur, lu sur le site. */
    public static void balance(MinecraftServer server, ServerPlayer player, Consumer<String> reply) {
        if (!available()) {
            reply.accept("&cLa boutique est indisponible.");
            return;
        }
        onServer(server, AzuriomClient.balance(player.getUUID()), (r, err) -> {
            if (err != null) reply.accept("&cLe site ne repond pas. Reessaie dans un instant.");
            else if (!accepted(r)) reply.accept(refused(r));
            else reply.accept("&7Solde : &b" + money(r.number("balance")) + " &7ReCoin");
        });
    }

    /** Achete un exemplaire du produit. */
    public static void buy(MinecraftServer server, ServerPlayer player, String productId, Consumer<String> reply) {
        buy(server, player, productId, reply, ok -> {});
    }

    /** Achete un exemplaire du produit ; {@code done} recoit vrai si l'achat est livre. */
    public static void buy(MinecraftServer server, ServerPlayer player, String productId,
                           Consumer<String> reply, Consumer<Boolean> done) {
        if (!available()) {
            reply.accept("&cLa boutique est indisponible.");
            done.accept(false);
            return;
        }
        MarketConfigFile cfg = ConfigManager.market();
        MarketConfigFile.Product p = cfg.product(productId);
        if (p == null) {
            reply.accept("&cCe produit n'est pas en vente ici.");
            done.accept(false);
            return;
        }
        UUID uuid = player.getUUID();
        if ((p.limitPerSeason > 0 && MarketStore.countOwned(uuid, p.id, cfg.season) >= p.limitPerSeason)
                || (p.limitPerAccount > 0 && MarketStore.countOwnedEver(uuid, p.id) >= p.limitPerAccount)) {
            reply.accept("&cTu as atteint la limite de ce produit.");
            done.accept(false);
            return;
        }
        double price = p.effectivePrice();
        String key = "buy:" + uuid + ":" + p.id + ":" + UUID.randomUUID();
        // Inscrit au journal avant le debit : un arret en plein vol laisse une trace a reprendre.
        MarketStore.open(key, uuid, player.getGameProfile().getName(), p.id, cfg.season, price);
        onServer(server, AzuriomClient.purchase(uuid, price, p.id, p.label, key), (r, err) -> {
            if (err != null) {
                MarketStore.setState(key, MarketStore.State.PENDING, "site injoignable");
                reply.accept("&cLe site ne repond pas. L'achat sera repris, rien ne sera debite deux fois.");
                done.accept(false);
            } else if (!accepted(r)) {
                MarketStore.setState(key, MarketStore.State.FAILED, r.status() + " " + r.message());
                reply.accept(r.is("insufficient_funds")
                        ? "&cSolde insuffisant : &b" + money(price) + " &cReCoin demandes, &b"
                          + money(r.number("balance")) + " &cdisponibles."
                        : refused(r));
                done.accept(false);
            } else {
                MarketStore.setState(key, MarketStore.State.DEBITED, "");
                // Joueur parti entre-temps : l'achat reste DEBITED et sera livre a sa prochaine connexion.
                ServerPlayer online = server.getPlayerList().getPlayer(uuid);
                if (online != null) deliver(server, MarketStore.get(key), online);
                reply.accept("&aAchat livre : &f" + p.label + " &7(-" + money(price) + " ReCoin, solde &b"
                        + money(r.number("balance")) + "&7).");
                done.accept(true);
            }
        });
    }

    /** Credite des ReCoins au joueur ; une cle deja creditee ne l'est pas deux fois. */
    public static void grant(MinecraftServer server, ServerPlayer player, String reference, String label,
                             int amount, String key, Consumer<String> reply) {
        if (!available()) {
            reply.accept("&cLa boutique est indisponible.");
            return;
        }
        UUID uuid = player.getUUID();
        MarketStore.open(key, uuid, player.getGameProfile().getName(), reference,
                ConfigManager.market().season, amount, "credit");
        onServer(server, AzuriomClient.grant(uuid, amount, reference, label, key), (r, err) -> {
            if (err != null) {
                MarketStore.setState(key, MarketStore.State.PENDING, "site injoignable");
                reply.accept("&cLe site ne repond pas. Le credit sera repris.");
            } else if (!accepted(r)) {
                MarketStore.setState(key, MarketStore.State.FAILED, r.status() + " " + r.message());
                reply.accept(refused(r));
            } else {
                MarketStore.setState(key, MarketStore.State.DELIVERED, label);
                reply.accept("&a+" + money(amount) + " ReCoin &7(" + label + "), solde &b"
                        + money(r.number("balance")) + "&7.");
            }
        });
    }

    /** Au demarrage : renvoie au site chaque operation restee en vol, avec sa cle d'origine. */
    public static void resumePending(MinecraftServer server) {
        if (!AzuriomClient.ready()) return;
        for (MarketStore.Record rec : MarketStore.pending()) {
            UUID uuid = UUID.fromString(rec.uuid);
            boolean credit = "credit".equals(rec.direction);
            CompletableFuture<AzuriomClient.Reply> call = credit
                    ? AzuriomClient.grant(uuid, rec.amount, rec.product, rec.product, rec.key)
                    : AzuriomClient.purchase(uuid, rec.amount, rec.product, rec.product, rec.key);
            onServer(server, call, (r, err) -> {
                if (err != null) return; // toujours en vol : reessaye au prochain demarrage
                if (!accepted(r)) {
                    MarketStore.setState(rec.key, MarketStore.State.FAILED, "reprise : " + r.status() + " " + r.message());
                    return;
                }
                MarketStore.setState(rec.key, credit ? MarketStore.State.DELIVERED : MarketStore.State.DEBITED, "repris");
                ServerPlayer online = server.getPlayerList().getPlayer(uuid);
                if (!credit && online != null) deliverPending(server, online);
            });
        }
    }

    /** A la connexion : livre les achats debites mais pas encore livres. */
    public static void deliverPending(MinecraftServer server, ServerPlayer player) {
        String id = player.getUUID().toString();
        for (MarketStore.Record rec : MarketStore.all()) {
            if (id.equals(rec.uuid) && "debit".equals(rec.direction)
                    && rec.state() == MarketStore.State.DEBITED) {
                MarketConfigFile.Product p = ConfigManager.market().product(rec.product);
                deliver(server, rec, player);
                if (p != null) player.sendSystemMessage(LegacyText.parse("&6[Boutique] &aLivre : &f" + p.label));
            }
        }
    }

    /** Lance les commandes du produit ; un produit retire du catalogue est rembourse. */
    private static void deliver(MinecraftServer server, MarketStore.Record rec, ServerPlayer player) {
        MarketConfigFile.Product p = ConfigManager.market().product(rec.product);
        if (p == null) {
            onServer(server, AzuriomClient.refund(rec.key, "produit retire"), (r, err) -> {
                if (err == null && accepted(r)) MarketStore.setState(rec.key, MarketStore.State.REFUNDED, "produit retire");
            });
            return;
        }
        MarketStore.setState(rec.key, MarketStore.State.DELIVERED, "");
        RewardCommands.run(player, p.commands);
    }

    private static boolean accepted(AzuriomClient.Reply r) {
        return r.code() / 100 == 2 && r.is("success");
    }

    private static String refused(AzuriomClient.Reply r) {
        return "&cLe site a refuse la demande" + (r.message().isEmpty() ? "" : " : " + r.message()) + ".";
    }

    /** Remet la reponse du site sur le fil du serveur. */
    private static void onServer(MinecraftServer server, CompletableFuture<AzuriomClient.Reply> call,
                                 BiConsumer<AzuriomClient.Reply, Throwable> then) {
        call.whenComplete((r, err) -> server.execute(() -> then.accept(r, err)));
    }
}
