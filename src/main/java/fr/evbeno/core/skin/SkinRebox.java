package fr.evbeno.core.skin;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.ReboxConfigFile;
import fr.evbeno.core.server.UsageStats;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

/**
 * Ouverture d'une box de skin : consomme une box du palier choisi, tire une
 * rarete puis un modele uniforme dans le pool de cette rarete (skins + auras),
 * et applique la mecanique de doublon : un modele deja possede rapporte des
 * eclats selon sa rarete.
 *
 * <p>Pitie : apres {@code pityBoxes} ouvertures sans legendaire, la box
 * suivante est garantie legendaire.</p>
 *
 * <p>Le resultat et la roulette sont resolus cote serveur.</p>
 */
public final class SkinRebox {

    /** Slots de roulette apres le gagnant. */
    private static final int REEL_TAIL = 10;

    private SkinRebox() {}

    public record Result(String skinId, SkinRarity rarity, boolean duplicate,
                         int shardsGained, boolean pity,
                         /** Roulette : tirages aleatoires, gagnant a winnerIndex,
                          *  puis quelques slots apres lui. */
                         List<String> reel, int winnerIndex) {}

    /** Pourquoi une ouverture est refusee. */
    public enum Denial { DISABLED, NO_BOX, EMPTY_REGISTRY, UNKNOWN_TIER }

    /** Raison pour laquelle le joueur ne peut pas ouvrir, ou null s'il peut
      *  ouvrir. */
    @Nullable
    public static Denial denial(ServerPlayer player, String tierId) {
        ReboxConfigFile cfg = ConfigManager.rebox();
        if (cfg == null || !cfg.enabled) return Denial.DISABLED;
        if (cfg.tier(tierId) == null) return Denial.UNKNOWN_TIER;
        if (SkinStore.get(player.getUUID()).boxes(tierId) <= 0) return Denial.NO_BOX;
        if (SkinRegistry.allIds().isEmpty()) return Denial.EMPTY_REGISTRY;
        return null;
    }

    /**
     * Tente d'ouvrir une box du palier. Renvoie null si l'ouverture est
     * refusee (voir {@link #denial}).
     */
    @Nullable
    public static Result open(ServerPlayer player, String tierId) {
        // Re-checks every denial, so below this line cfg and tier are non-null, the player has a
        // box and the registry is not empty.
        if (denial(player, tierId) != null) return null;
        ReboxConfigFile cfg = ConfigManager.rebox();
        ReboxConfigFile.Tier tier = cfg.tier(tierId);

        PlayerSkins ps = SkinStore.get(player.getUUID());
        // The box is consumed before the draw, and no later path refuses or refunds it.
        ps.addBoxes(tierId, -1);

        // Pitie : la box qui atteint le seuil est legendaire, s'il existe au
        // moins un modele legendaire.
        boolean pity = cfg.pityBoxes > 0 && ps.pityCount + 1 >= cfg.pityBoxes
                && !pool(SkinRarity.LEGENDARY).isEmpty();
        // Example: with pityBoxes 50 and pityCount 49, this is the 50th box, so it is legendary. A
        // pityBoxes of 0 or less disables pity.
        SkinRarity rarity = pity ? SkinRarity.LEGENDARY : rollRarity(cfg, tier);

        String id = rollId(rarity);
        if (id == null) {
            // Rarete vide : on replie sur un tirage uniforme global plutot que
            // de perdre la box ; la rarete suit l'entree tiree.
            List<String> all = SkinRegistry.allIds();
            // allIds is not empty, as guaranteed by denial. If byId finds no entry, the rolled
            // rarity is kept.
            id = all.get(ThreadLocalRandom.current().nextInt(all.size()));
            SkinEntry e = SkinRegistry.byId(id);
            if (e != null) rarity = e.rarity();
        }

        // Les auras ont leur propre ensemble possede ; un doublon rapporte les
        // eclats de sa rarete.
        boolean isAura = AuraRegistry.exists(id);
        Set<String> ownedSet = isAura ? ps.ownedAuras : ps.owned;
        boolean duplicate = ownedSet.contains(id);
        int gained = 0;
        if (duplicate) {
            gained = cfg.shards(rarity);
            ps.shards += gained;
        } else {
            ownedSet.add(id);
        }

        // Any legendary resets the counter, not just a guaranteed one.
        ps.pityCount = rarity == SkinRarity.LEGENDARY ? 0 : ps.pityCount + 1;
        ps.name = player.getGameProfile().getName();
        SkinStore.markDirty();
        // Saving right away persists the consumed box and the reward together.
        SkinStore.saveIfDirty(); // persiste immediatement
        UsageStats.inc("skin.rebox.open");
        UsageStats.inc(duplicate ? "skin.rebox.duplicate" : "skin.rebox.new");
        if (isAura && !duplicate) UsageStats.inc("skin.rebox.aura");

        EvbenoCore.LOGGER.info("[EvbenoCore] Rebox: {} -> {}{} ({}{}{})",
                ps.name, id, isAura ? " (aura)" : "", rarity.name(),
                duplicate ? ", doublon +" + gained + " eclats" : "",
                pity ? ", garantie" : "");

        SkinService.sendInventory(player); // renvoie l'inventaire a jour au joueur
        List<String> reel = buildReel(cfg, tier, id);
        // winnerIndex always points at the winner. For example, len 30 gives 40 slots and index
        // 29. With len 0 or less, the reel holds 11 slots and the index is 0.
        return new Result(id, rarity, duplicate, gained, pity, reel,
                reel.size() - 1 - REEL_TAIL);
    }

    /** Tirage pondere parmi les raretes ayant au moins un skin. */
    private static SkinRarity rollRarity(ReboxConfigFile cfg, ReboxConfigFile.Tier tier) {
        int total = 0;
        for (SkinRarity r : SkinRarity.values()) {
            // Only SkinRegistry decides eligibility, so a rarity that holds nothing but auras is
            // never drawn here.
            if (!SkinRegistry.idsByRarity(r).isEmpty()) total += cfg.weight(tier, r);
        }
        if (total <= 0) return fallbackRarity();
        // Example: with weights 60/30/10 and pick 75, the first step leaves 15 and the second goes
        // negative, so UNCOMMON is returned.
        int pick = ThreadLocalRandom.current().nextInt(total);
        for (SkinRarity r : SkinRarity.values()) {
            if (!SkinRegistry.idsByRarity(r).isEmpty()) {
                pick -= cfg.weight(tier, r);
                if (pick < 0) return r;
            }
        }
        return fallbackRarity();
    }

    private static SkinRarity fallbackRarity() {
        for (SkinRarity r : SkinRarity.values()) {
            if (!SkinRegistry.idsByRarity(r).isEmpty()) return r;
        }
        // COMMON is returned when no rarity has any skin.
        return SkinRarity.COMMON;
    }

    /** Modele uniforme dans le pool fusionne skins + auras de la rarete. */
    @Nullable
    private static String rollId(SkinRarity rarity) {
        List<String> pool = pool(rarity);
        if (pool.isEmpty()) return null;
        return pool.get(ThreadLocalRandom.current().nextInt(pool.size()));
    }

    /** Pool fusionne de la rarete : ids de skins + ids d'auras. */
    private static List<String> pool(SkinRarity rarity) {
        List<String> pool = new ArrayList<>(SkinRegistry.idsByRarity(rarity));
        pool.addAll(AuraRegistry.idsByRarity(rarity));
        return pool;
    }

    /** Roulette : len-1 tirages, le gagnant, puis REEL_TAIL tirages. */
    private static List<String> buildReel(ReboxConfigFile cfg, ReboxConfigFile.Tier tier, String winner) {
        int len = cfg.effectiveReelLength();
        List<String> reel = new ArrayList<>(len);
        for (int i = 0; i < len - 1; i++) {
            String id = rollId(rollRarity(cfg, tier));
            // When a rarity pool is empty, the winner fills that slot so the reel never holds
            // null.
            reel.add(id == null ? winner : id);
        }
        reel.add(winner);
        for (int i = 0; i < REEL_TAIL; i++) {
            String id = rollId(rollRarity(cfg, tier));
            reel.add(id == null ? winner : id);
        }
        return reel;
    }
}
