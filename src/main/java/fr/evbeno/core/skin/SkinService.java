package fr.evbeno.core.skin;

import com.mojang.authlib.GameProfile;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.ReboxConfigFile;
import fr.evbeno.core.emote.EmoteDefinition;
import fr.evbeno.core.emote.EmoteRegistry;
import fr.evbeno.core.network.Net;
import fr.evbeno.core.network.SkinEmoteS2C;
import fr.evbeno.core.network.SkinInventoryS2C;
import fr.evbeno.core.network.SkinSyncS2C;
import fr.evbeno.core.server.UsageStats;
import fr.evbeno.core.util.LegacyText;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;

/** Façade appelée depuis les commandes de la boutique. */
public final class SkinService {
    /**
     * Static entry point only; never instantiated.
     */
    private SkinService() {}

    /**
     * Covers plain skins only; auras and emotes are checked against their own sets. An id absent
     * from the registry reads as not owned even if it remains in the player's collection.
     */
    public static boolean owns(ServerPlayer p, String id) {
        if (!SkinRegistry.exists(id)) return false; // base morte / inconnue : jamais « obtenu »
        // Possédé ssi la skin est dans la collection.
        return SkinStore.get(p.getUUID()).owned.contains(id);
    }

    /** Équipe/retire une skin dans un slot. La possession est vérifiée ici. */
    public static void equip(ServerPlayer p, SkinSlot slot, String id) {
        PlayerSkins ps = SkinStore.get(p.getUUID());
        // A null or empty id clears the slot. touch runs only if an entry was actually removed, so
        // clearing an empty slot saves nothing and sends nothing.
        if (id == null || id.isEmpty()) {
            if (ps.equipped.remove(slot.key) != null) touch(p, ps);
            return;
        }
        // Auras must exist in AuraRegistry and be in ownedAuras. Any other slot needs a registered
        // skin whose declared slot matches and that the player owns. Every failed check returns
        // silently.
        if (slot == SkinSlot.AURA) {
            if (!AuraRegistry.exists(id) || !ps.ownedAuras.contains(id)) return;
        } else {
            SkinEntry e = SkinRegistry.byId(id);
            if (e == null || e.slot() != slot) return;
            if (!owns(p, id)) return;
        }
        // Equipping the id already in the slot is a no-op: no dirty mark, no usage count, no
        // broadcast.
        if (!id.equals(ps.equipped.get(slot.key))) { ps.equipped.put(slot.key, id); touch(p, ps); }
    }

    /**
     * Common tail of every equip change: refresh the stored name, mark dirty (saved later, not
     * here), count the usage, then push the new look to the player and to everyone tracking them.
     */
    private static void touch(ServerPlayer p, PlayerSkins ps) {
        ps.name = p.getGameProfile().getName();
        SkinStore.markDirty();
        UsageStats.inc("skin.equip");
        broadcast(p);
    }

    /**
     * Returns a copy so callers and packets cannot change the stored map; insertion order is kept.
     */
    public static Map<String, String> equipped(ServerPlayer p) {
        return new LinkedHashMap<>(SkinStore.get(p.getUUID()).equipped);
    }

    /** Mémorise qu'un joueur possède une emote. */
    public static boolean grantEmote(ServerPlayer p, String id) {
        PlayerSkins ps = SkinStore.get(p.getUUID());
        // ownedEmotes may be null on a stored profile, so it is created on first use.
        if (ps.ownedEmotes == null) ps.ownedEmotes = new HashSet<>();
        // Set.add is false for an id already held, so a repeat grant returns false without marking
        // dirty or sending anything.
        if (!ps.ownedEmotes.add(id)) return false;
        // Only marked dirty here, whereas grantOrCompensate saves at once.
        SkinStore.markDirty();
        sendInventory(p);
        return true;
    }

    /** Mémorise qu'un joueur possède une aura. */
    public static boolean grantAura(ServerPlayer p, String id) {
        PlayerSkins ps = SkinStore.get(p.getUUID());
        if (ps.ownedAuras == null) ps.ownedAuras = new HashSet<>();
        if (!ps.ownedAuras.add(id)) return false;
        SkinStore.markDirty();
        sendInventory(p);
        return true;
    }

    /** Déclenche l'emote liée à la skin du joueur, visible par lui et par ceux qui le suivent. */
    public static void triggerSkinEmote(ServerPlayer p) {
        // The packet carries only the player's UUID; no emote id is chosen on this side.
        Net.toTrackingAndSelf(p, new SkinEmoteS2C(p.getUUID()));
        UsageStats.inc("skin.emote");
    }

    public static void broadcast(ServerPlayer subject) {
        Net.toTrackingAndSelf(subject, new SkinSyncS2C(subject.getUUID(), equipped(subject)));
    }

    public static void sendTo(ServerPlayer viewer, ServerPlayer subject) {
        // Sends the subject's equipped map to one viewer only, unlike broadcast.
        Net.toClient(viewer, new SkinSyncS2C(subject.getUUID(), equipped(subject)));
    }

    /** Envoie l'état d'affichage de la boutique à un joueur. */
    public static void sendInventory(ServerPlayer p) {
        // The whole shop state is rebuilt and sent each time; the owned sets are copied into new
        // ordered sets for the packet.
        PlayerSkins ps = SkinStore.get(p.getUUID());
        SkinRarity[] rs = SkinRarity.values();
        int[] costs = new int[rs.length];
        // costs[i] belongs to SkinRarity.values()[i], so reordering the enum changes what each
        // index in the packet means.
        for (int i = 0; i < rs.length; i++) costs[i] = ConfigManager.rebox().unlockCost(rs[i]);
        Net.toClient(p, new SkinInventoryS2C(new LinkedHashSet<>(ps.owned), new LinkedHashSet<>(ps.ownedEmotes),
                new LinkedHashSet<>(ps.ownedAuras), boxTiers(ps), ps.shards, costs));
    }

    /** Tous les paliers avec la quantité possédée et leurs pourcentages de rareté (issus des pondérations). */
    private static List<SkinBoxTier> boxTiers(PlayerSkins ps) {
        List<SkinBoxTier> out = new ArrayList<>();
        // A blank display name falls back to the tier id, and a blank colour to the legacy white
        // code "&f".
        for (ReboxConfigFile.Tier t : ConfigManager.rebox().tierList())
            out.add(new SkinBoxTier(t.id, t.display == null || t.display.isEmpty() ? t.id : t.display,
                    t.colour == null || t.colour.isEmpty() ? "&f" : t.colour, ps.boxes(t.id), odds(t)));
        return out;
    }

    /**
     * % d'obtention par rareté d'un palier, en centièmes de pourcent : poids configurés normalisés sur le
     * total. Seules les raretés ayant au moins une skin ou une aura enregistrée comptent pour le total.
     */
    private static int[] odds(ReboxConfigFile.Tier tier) {
        // Worked example: weights 60/30/10 with all rarities playable give a total of 100, so
        // 6000/3000/1000 (60.00 %, 30.00 %, 10.00 %). If the 30 rarity has nothing registered, the
        // total is 70, giving 8571/0/1429.
        SkinRarity[] all = SkinRarity.values();
        int[] weights = new int[all.length];
        int total = 0;
        for (int i = 0; i < all.length; i++) {
            // Une rareté sans aucune skin ni aura enregistrée ne contribue pas au total.
            boolean playable = !SkinRegistry.idsByRarity(all[i]).isEmpty()
                    || !AuraRegistry.idsByRarity(all[i]).isEmpty();
            // Negative configured weights count as 0.
            weights[i] = playable ? Math.max(0, ConfigManager.rebox().weight(tier, all[i])) : 0;
            total += weights[i];
        }
        int[] out = new int[all.length]; // toutes à zéro si rien n'est tirable (palier vide)
        // A zero total would divide by zero, so the all-zero array is returned instead.
        if (total <= 0) return out;
        // Rounding is per rarity, so the sum can miss 10000 by a little: weights 1/1/1 give 3333
        // each, 9999 in all.
        for (int i = 0; i < all.length; i++) out[i] = (int) Math.round(weights[i] * 10000.0 / total);
        return out;
    }

    /**
     * Liens d'obtention, groupés par famille : chaque entrée est {@code {famille, titre, détail}} (famille =
     * {@code skin}/{@code emote}/{@code aura}), lus dans la config. Vide si rien n'est configuré.
     */
    public static List<String[]> obtentionLines() {
        fr.evbeno.core.config.ReboxConfigFile cfg = ConfigManager.rebox();
        // Families come out in a fixed order: skin, emote, aura. Entries with a null or empty
        // label are dropped, and a null detail becomes "".
        List<String[]> out = new ArrayList<>();
        if (cfg == null) return out;
        for (String g : new String[]{"skin", "emote", "aura"})
            for (fr.evbeno.core.config.ReboxConfigFile.Source s : cfg.sourceLines(g))
                if (s != null && s.label != null && !s.label.isEmpty())
                    out.add(new String[]{g, s.label, s.detail == null ? "" : s.detail});
        return out;
    }

    /**
     * Résultat d'une attribution idempotente : soit une nouvelle skin possédée, soit une compensation en
     * éclats ({@code duplicate=true}). {@code unknown} signale un identifiant introuvable (rien n'est attribué).
     */
    public record Granted(String id, SkinRarity rarity, boolean duplicate, int shards, boolean unknown) {
        /**
         * Test unknown first: rarity and shards are just fixed to COMMON and 0 here.
         */
        public static Granted unknown(String id) {
            return new Granted(id, SkinRarity.COMMON, false, 0, true);
        }
    }

    /**
     * Attribue une skin/emote/aura de façon <b>idempotente</b> : si le joueur la possède déjà, rien ne s'ajoute
     * et des <b>éclats</b> lui sont crédités selon la rareté
     * ({@link fr.evbeno.core.config.ReboxConfigFile#shards}). Sinon elle est mémorisée.
     */
    public static Granted grantOrCompensate(ServerPlayer p, String id) {
        // Lookup order decides the family: the skin registry wins, then auras, then emotes. An id
        // found in several registries is treated only as the first match.
        boolean isSkin = SkinRegistry.exists(id);
        boolean isAura = !isSkin && AuraRegistry.exists(id);
        boolean isEmote = !isSkin && !isAura && EmoteRegistry.exists(id);
        if (!isSkin && !isAura && !isEmote) return Granted.unknown(id);
        PlayerSkins ps = SkinStore.get(p.getUUID());
        if (ps.ownedEmotes == null) ps.ownedEmotes = new HashSet<>();
        if (ps.ownedAuras == null) ps.ownedAuras = new HashSet<>();
        Set<String> bag = isSkin ? ps.owned : (isAura ? ps.ownedAuras : ps.ownedEmotes);
        SkinRarity rarity = rarityOf(id, isSkin, isAura);
        // The rarity is resolved before the branch because only the duplicate path uses it, for
        // the shard amount.
        boolean duplicate = bag.contains(id);
        int shards = 0;
        if (duplicate) {
            // Déjà possédé : compensation en éclats au lieu d'un doublon.
            shards = ConfigManager.rebox().shards(rarity);
            // Clamped at zero, so a negative configured amount can lower the balance but never
            // below 0.
            ps.shards = Math.max(0, ps.shards + shards);
            tellDuplicate(p, id, shards, ps.shards);
        } else {
            bag.add(id); // nouvelle possession → la skin/emote/aura prend effet
        }
        // Unlike equip, this saves at once. There is no broadcast because a new item is not
        // equipped automatically.
        ps.name = p.getGameProfile().getName();
        SkinStore.markDirty();
        // Persiste tout de suite le profil muté (skins possédées / éclats).
        SkinStore.saveIfDirty();
        sendInventory(p); // rafraîchit la boutique si elle est ouverte
        return new Granted(id, rarity, duplicate, shards, false);
    }

    /** Bilan d'une remise à zéro (renvoyé à la commande pour la confirmation admin). */
    public record Wiped(int skins, int emotes, int auras, int shards, int boxes) {
    }

    /**
     * REMET LE JOUEUR DANS L'ÉTAT D'UN COMPTE NEUF (commande admin irréversible) : vide les skins, emotes et
     * auras possédées, les cosmétiques équippés, plus les wheels d'emotes. Avec {@code complet=true},
     * remise à zéro <b>totale</b> aussi des éclats, du stock de coffres et du pity (sinon ceux-ci sont
     * conservés). La sauvegarde est immédiate : un crash après la commande ne ressuscite rien. Renvoie le bilan
     * de ce qui a été effacé (skins, emotes, auras, éclats, coffres) pour la confirmation.
     */
    public static Wiped reset(ServerPlayer p, boolean complet) {
        PlayerSkins ps = SkinStore.get(p.getUUID());
        if (ps.ownedEmotes == null) ps.ownedEmotes = new HashSet<>();
        if (ps.ownedAuras == null) ps.ownedAuras = new HashSet<>();
        // Snapshot taken before anything is cleared. Shards and boxes are reported as they were
        // even when complet=false leaves them untouched.
        Wiped before = new Wiped(ps.owned.size(), ps.ownedEmotes.size(), ps.ownedAuras.size(), ps.shards, ps.boxes);
        ps.owned.clear();
        ps.ownedEmotes.clear();
        ps.ownedAuras.clear();
        ps.equipped.clear();
        // Wheels are kept and only their slots are emptied; a null wheel list or null slots list
        // is skipped.
        if (ps.emoteWheels != null)
            for (PlayerSkins.EmoteWheel w : ps.emoteWheels)
                if (w.slots != null) w.slots.clear();
        // A full reset clears the boxes counter, the per-tier map and pityCount together.
        if (complet) { ps.shards = 0; ps.boxes = 0; if (ps.boxesByTier != null) ps.boxesByTier.clear(); ps.pityCount = 0; }
        ps.seeded = false; ps.seedVersion = 0; // l'amorçage du profil est à refaire
        SkinStore.markDirty();
        SkinStore.saveIfDirty(); // persistance immédiate : le reset survit à un crash tardif
        SkinStore.get(p.getUUID());
        sendInventory(p); // rafraîchit la boutique si elle est ouverte
        broadcast(p); // les cosmétiques retirés ne doivent plus se voir
        // The logged counts are the pre-wipe ones from the snapshot.
        EvbenoCore.LOGGER.warn("[EvbenoCore] Skins remis a zero pour {} ({}){}", p.getGameProfile().getName(), before.skins() + " skins, " + before.emotes() + " emotes, " + before.auras() + " auras", complet ? ", eclats et coffres compris" : "");
        return before;
    }

    /** Message au joueur lors d'un doublon : configurable (pas en dur). {@code %piece% %shards% %total%}. */
    private static void tellDuplicate(ServerPlayer p, String id, int gained, int total) {
        String tpl = ConfigManager.rebox().duplicateMsg;
        if (tpl == null || tpl.isBlank()) return; // modèle vide → message désactivé
        // Placeholders are replaced in order, so text in id that looks like %shards% or %total% is
        // substituted too.
        p.sendSystemMessage(LegacyText.parse(tpl.replace("%piece%", id)
                .replace("%shards%", Integer.toString(gained)).replace("%total%", Integer.toString(total))));
    }

    /** Rareté d'un objet (skin/tenue, aura ou emote), utilisée pour le bonus d'éclats. */
    private static SkinRarity rarityOf(String id, boolean isSkin, boolean isAura) {
        // A missing registry entry falls back to COMMON, and so to the COMMON shard amount.
        if (isSkin) { SkinEntry e = SkinRegistry.byId(id); return e == null ? SkinRarity.COMMON : e.rarity(); }
        if (isAura) { SkinAura a = AuraRegistry.byId(id); return a == null ? SkinRarity.COMMON : a.rarity(); }
        EmoteDefinition e = EmoteRegistry.byId(id);
        return e == null ? SkinRarity.COMMON : e.rarity();
    }

    /**
     * Un objet (skin/emote/aura) que {@code p} ne possède pas encore, tiré au hasard dans {@code famille}
     * ({@code skin|emote|aura}, vide = toutes) ; {@code null} si rien.
     */
    @Nullable
    public static String randomUnowned(ServerPlayer p, String famille) {
        PlayerSkins ps = SkinStore.get(p.getUUID());
        List<String> pool = new ArrayList<>();
        // The family match ignores case. An unrecognised family matches no branch, so the pool is
        // empty and null is returned.
        String f = famille == null ? "" : famille.toLowerCase(Locale.ROOT);
        if (f.isEmpty() || f.equals("skin"))
            for (String id : SkinRegistry.allIds()) if (!ps.owned.contains(id)) pool.add(id);
        if (f.isEmpty() || f.equals("aura"))
            for (SkinAura a : AuraRegistry.all())
                if (ps.ownedAuras == null || !ps.ownedAuras.contains(a.id())) pool.add(a.id());
        if (f.isEmpty() || f.equals("emote"))
            for (fr.evbeno.core.emote.EmoteDefinition e : fr.evbeno.core.emote.EmoteRegistry.all())
                if (ps.ownedEmotes == null || !ps.ownedEmotes.contains(e.id())) pool.add(e.id());
        if (pool.isEmpty()) return null;
        // The draw is uniform over items, not over families: with an empty family, the family with
        // the most unowned items is drawn most often.
        return pool.get(ThreadLocalRandom.current().nextInt(pool.size()));
    }

    /**
     * Ajoute {@code amount} coffres du palier {@code tierId} au joueur (persisté), et pousse l'état de
     * boutique mis à jour si elle est ouverte. Renvoie le total du palier.
     */
    public static int grantBoxes(ServerPlayer p, String tierId, int amount) {
        // En ligne, le joueur est connu : on délègue à la cible (UUID) pour partager le même chemin.
        int total = grantBoxes(p.getUUID(), p.getGameProfile().getName(), tierId, amount);
        // The inventory is sent even when amount <= 0 and nothing was credited.
        sendInventory(p);
        return total;
    }

    /**
     * Variante cible (UUID). Sert aux livraisons <b>hors ligne</b> : on crédite la banque d'un joueur sans
     * présence serveur. N'agit que sur une quantité positive.
     */
    public static int grantBoxes(UUID uuid, String name, String tierId, int amount) {
        PlayerSkins ps = SkinStore.get(uuid);
        // A non-positive amount changes and saves nothing and just returns the tier's current
        // total. The name is overwritten only when non-empty.
        if (amount > 0) {
            ps.addBoxes(tierId, amount);
            if (name != null && !name.isEmpty()) ps.name = name;
            SkinStore.markDirty();
            SkinStore.saveIfDirty();
        }
        return ps.boxes(tierId);
    }

    /**
     * Crédite {@code amount} coffres du palier {@code tierId} au joueur <b>nommé</b>, en ligne comme hors
     * ligne (résolution via le cache de profils), sans référence de livraison. Le résultat est renvoyé
     * par {@code feedback}.
     */
    public static void grantBoxes(MinecraftServer server, String name, String tierId,
            int amount, Consumer<String> feedback) {
        // An empty reference is passed; whether repeats are refused is decided by claimGrant.
        grantBoxes(server, name, tierId, amount, "", feedback);
    }

    /**
     * Variante avec référence de livraison (idempotence). Une référence déjà honorée pour ce joueur
     * n'ajoute rien et le signale. La résolution d'un joueur hors ligne se fait hors du thread serveur,
     * le crédit ensuite sur le thread serveur.
     */
    public static void grantBoxes(MinecraftServer server, String name, String tierId,
            int amount, String reference, Consumer<String> feedback) {
        fr.evbeno.core.config.ReboxConfigFile.Tier tier = ConfigManager.rebox().tier(tierId);
        // Tier and amount are both checked before any player lookup, so a bad request never
        // reaches the profile cache.
        if (tier == null) { feedback.accept("&cPalier de coffre inconnu : &f" + tierId + "&c. Connus : &f" + String.join(", ", tierIds())); return; }
        if (amount <= 0) { feedback.accept("&cNombre de coffres invalide : &f" + amount); return; }
        // Online players are credited synchronously on the calling thread, by UUID.
        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        if (online != null) {
            if (credit(online.getUUID(), online.getGameProfile().getName(), tier, amount, reference, feedback)) {
                sendInventory(online); // boutique déjà ouverte → l'inventaire se met à jour tout de suite
            }
            return;
        }
        GameProfileCache cache = server.getProfileCache();
        if (cache == null) {
            feedback.accept("&cImpossible de resoudre &f" + name + "&c : cache de profils indisponible.");
            return;
        }
        // The lookup runs on the common pool. The rest is posted back with server.execute, so the
        // store is only touched on the server thread. feedback may fire after the command has
        // returned.
        CompletableFuture.supplyAsync(() -> cache.get(name)).whenComplete((result, error) -> server.execute(() -> {
            if (error != null) {
                EvbenoCore.LOGGER.error("[EvbenoCore] Coffres : resolution de {} impossible : {}", name, error.toString());
                feedback.accept("&cImpossible de resoudre &f" + name + "&c.");
                return;
            }
            // A null result is treated like an empty Optional.
            Optional<GameProfile> found = result == null ? Optional.empty() : result;
            if (found.isEmpty()) {
                // Aucun profil connu : on ne peut pas créditer la bonne banque.
                EvbenoCore.LOGGER.error("[EvbenoCore] Coffres : pseudo {} introuvable, {} coffre(s) {} NON credite(s).", name, amount, tier.id);
                feedback.accept("&cPseudo inconnu : &f" + name + "&c. Coffres non credites.");
                return;
            }
            GameProfile profile = found.get();
            // Credits the resolved UUID and uses the profile's own name, not the text typed.
            boolean given = credit(profile.getId(), profile.getName(), tier, amount, reference, feedback);
            // The player may have joined during the lookup; their shop is refreshed only if
            // something was credited.
            ServerPlayer back = server.getPlayerList().getPlayer(profile.getId());
            if (given && back != null) sendInventory(back); // connecté entre-temps → boutique à jour
        }));
    }

    /**
     * Crédite la banque (UUID) une seule fois par référence de livraison. Renvoie {@code false} si la
     * référence a déjà été honorée pour ce joueur.
     */
    private static boolean credit(UUID uuid, String name, fr.evbeno.core.config.ReboxConfigFile.Tier tier,
            int amount, String reference, Consumer<String> feedback) {
        PlayerSkins ps = SkinStore.get(uuid);
        // claimGrant comes before any credit, so a refused reference adds nothing.
        if (!ps.claimGrant(reference)) {
            EvbenoCore.LOGGER.info("[EvbenoCore] Coffres : livraison {} deja honoree pour {}, rien n'est credite.", reference, name);
            feedback.accept("&eLivraison &f" + reference + "&e deja honoree pour &f" + name + "&e. Rien n'a ete ajoute.");
            return false;
        }
        // amount > 0 was already checked by the caller, so this always adds and saves.
        int total = grantBoxes(uuid, name, tier.id, amount);
        EvbenoCore.LOGGER.info("[EvbenoCore] Coffres : {} recoit {} coffre(s) {}, total {}{}.", name, amount, tier.id, total, reference == null || reference.isEmpty() ? "" : " (livraison " + reference + ")");
        feedback.accept("&a" + amount + " coffre(s) " + tier.colour + tier.display + "&a credite(s) a &f" + name + "&a. Total : &f" + total + "&a.");
        return true;
    }

    /** Ids des paliers connus (pour le feedback d'erreur). */
    public static java.util.List<String> tierIds() {
        java.util.List<String> ids = new java.util.ArrayList<>();
        // Same order as tierList.
        for (fr.evbeno.core.config.ReboxConfigFile.Tier t : ConfigManager.rebox().tierList()) ids.add(t.id);
        return ids;
    }

    /**
     * Ajoute {@code amount} éclats (monnaie cosmétique, persistée ; un montant négatif en retire, sans
     * descendre sous zéro) et pousse l'état de boutique mis à jour.
     */
    public static int grantShards(ServerPlayer p, int amount) {
        PlayerSkins ps = SkinStore.get(p.getUUID());
        if (amount != 0) {
            // A negative amount clamps at zero: a balance of 5 with amount -8 gives 0, not -3. A
            // zero amount skips saving but still sends the inventory.
            ps.shards = Math.max(0, ps.shards + amount);
            ps.name = p.getGameProfile().getName();
            SkinStore.markDirty();
            SkinStore.saveIfDirty(); // un kill hors autosave n'efface pas le crédit
        }
        sendInventory(p);
        return ps.shards;
    }

    /**
     * RETIRE une skin (ou toutes si {@code id == null}) à un joueur, et les déséquipe. Persiste et
     * diffuse l'apparence (une skin retirée ne doit plus se voir). Renvoie le nombre de skins retirées.
     */
    public static int revoke(ServerPlayer p, String id) {
        PlayerSkins ps = SkinStore.get(p.getUUID());
        int removed;
        // null means every skin. Emotes and auras are never touched here.
        if (id == null) {
            removed = ps.owned.size();
            ps.owned.clear();
        } else {
            removed = ps.owned.remove(id) ? 1 : 0;
        }
        // The aura slot is skipped because auras are owned through ownedAuras, not owned.
        if (removed > 0) {
            // Déséquipe toute skin qui n'est plus possédée ; l'aura relève de ses propres possessions.
            boolean unequipped = ps.equipped.entrySet().removeIf(en -> !SkinSlot.AURA.key.equals(en.getKey())
                    && !ps.owned.contains(en.getValue()));
            SkinStore.markDirty();
            SkinStore.saveIfDirty();
            // Others are told only if the visible look changed.
            if (unequipped) broadcast(p);
        }
        // Sent even when nothing was removed.
        sendInventory(p);
        return removed;
    }

    /**
     * Accorde au joueur toutes les skins de {@link SkinRegistry#allIds()}, toutes les emotes et toutes les
     * auras. Persiste et pousse l'inventaire. Renvoie le nombre de <b>nouveaux</b> objets accordés (les déjà
     * possédés ne sont pas recomptés).
     */
    public static int grantAll(ServerPlayer p) {
        PlayerSkins ps = SkinStore.get(p.getUUID());
        if (ps.ownedEmotes == null) ps.ownedEmotes = new HashSet<>();
        if (ps.ownedAuras == null) ps.ownedAuras = new HashSet<>();
        // The sets collapse duplicates, so the size difference counts only new items. Example:
        // holding 3 skins, 0 emotes and 2 auras out of 10/4/2 gives 5 before and 16 after, so 11
        // is returned.
        int before = ps.owned.size() + ps.ownedEmotes.size() + ps.ownedAuras.size();
        ps.owned.addAll(SkinRegistry.allIds());
        for (fr.evbeno.core.emote.EmoteDefinition e : fr.evbeno.core.emote.EmoteRegistry.all()) ps.ownedEmotes.add(e.id());
        for (SkinAura a : AuraRegistry.all()) ps.ownedAuras.add(a.id());
        int added = ps.owned.size() + ps.ownedEmotes.size() + ps.ownedAuras.size() - before;
        // Saved only when something new was added.
        if (added > 0) { SkinStore.markDirty(); SkinStore.saveIfDirty(); }
        sendInventory(p);
        return added;
    }
}
