package fr.evbeno.core.skin;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.ReboxConfigFile;
import fr.evbeno.core.emote.EmoteDefinition;
import fr.evbeno.core.emote.EmoteRegistry;
import fr.evbeno.core.server.UsageStats;

import net.minecraft.server.level.ServerPlayer;

/**
 * Logique de déblocage direct en éclats : une skin, une emote ou une aura se débloque en dépensant des
 * éclats, à hauteur du {@linkplain fr.evbeno.core.config.ReboxConfigFile#unlockCost coût} de sa rareté.
 */
public final class SkinShards {
    /**
     * Static entry point only; never instantiated.
     */
    private SkinShards() {}

    /**
     * UNKNOWN_SKIN is also returned for unknown emotes and auras.
     */
    public enum Outcome { UNLOCKED, UNKNOWN_SKIN, ALREADY_OWNED, NOT_PURCHASABLE, NOT_ENOUGH }

    /** Coût en éclats de déblocage d'une skin (selon sa rareté), 0 si inconnue. */
    public static int cost(String skinId) {
        // A zero cost means an unknown id, no config, or a configured cost of 0. The buy methods
        // reject all three as NOT_PURCHASABLE.
        SkinEntry entry = SkinRegistry.byId(skinId);
        if (entry == null) return 0;
        ReboxConfigFile cfg = ConfigManager.rebox();
        return cfg == null ? 0 : cfg.unlockCost(entry.rarity());
    }

    /** Coût en éclats de déblocage d'une emote (selon sa rareté), 0 si inconnue. */
    public static int emoteCost(String emoteId) {
        EmoteDefinition def = EmoteRegistry.byId(emoteId);
        if (def == null) return 0;
        ReboxConfigFile cfg = ConfigManager.rebox();
        return cfg == null ? 0 : cfg.unlockCost(def.rarity());
    }

    /** Achète une emote : débite et persiste si possible, puis resynchronise l'affichage. */
    public static Outcome buyEmote(ServerPlayer player, String emoteId) {
        // Checks run in order: existence, ownership, cost, balance. Nothing changes until all
        // pass, and a balance equal to the cost is enough and leaves 0.
        if (EmoteRegistry.byId(emoteId) == null) return Outcome.UNKNOWN_SKIN;
        PlayerSkins ps = SkinStore.get(player.getUUID());
        if (ps.ownedEmotes.contains(emoteId)) return Outcome.ALREADY_OWNED;
        int cost = emoteCost(emoteId);
        if (cost <= 0) return Outcome.NOT_PURCHASABLE;
        if (ps.shards < cost) return Outcome.NOT_ENOUGH;
        ps.shards -= cost;
        ps.ownedEmotes.add(emoteId);
        ps.name = player.getGameProfile().getName();
        SkinStore.markDirty();
        // Saved at once so a spent balance and the new item are persisted together.
        SkinStore.saveIfDirty();
        UsageStats.inc("emote.shards.unlock");
        EvbenoCore.LOGGER.info("[EvbenoCore] Eclats: {} debloque l emote {} pour {} eclats (reste {}).",
                ps.name, emoteId, cost, ps.shards);
        SkinService.sendInventory(player);
        return Outcome.UNLOCKED;
    }

    /**
     * Same rules as cost: 0 for an unknown aura or no config.
     */
    public static int auraCost(String auraId) {
        SkinAura aura = AuraRegistry.byId(auraId);
        if (aura == null) return 0;
        ReboxConfigFile cfg = ConfigManager.rebox();
        return cfg == null ? 0 : cfg.unlockCost(aura.rarity());
    }

    /**
     * Same check order and immediate save as buyEmote.
     */
    public static Outcome buyAura(ServerPlayer player, String auraId) {
        if (AuraRegistry.byId(auraId) == null) return Outcome.UNKNOWN_SKIN;
        PlayerSkins ps = SkinStore.get(player.getUUID());
        if (ps.ownedAuras.contains(auraId)) return Outcome.ALREADY_OWNED;
        int cost = auraCost(auraId);
        if (cost <= 0) return Outcome.NOT_PURCHASABLE;
        if (ps.shards < cost) return Outcome.NOT_ENOUGH;
        ps.shards -= cost;
        ps.ownedAuras.add(auraId);
        ps.name = player.getGameProfile().getName();
        SkinStore.markDirty();
        SkinStore.saveIfDirty();
        UsageStats.inc("aura.shards.unlock");
        EvbenoCore.LOGGER.info("[EvbenoCore] Eclats: {} debloque l aura {} pour {} eclats (reste {}).",
                ps.name, auraId, cost, ps.shards);
        SkinService.sendInventory(player);
        return Outcome.UNLOCKED;
    }

    /**
     * Tente d'acheter la skin {@code skinId} pour {@code player}. En cas de succès, débite les éclats,
     * accorde la skin (persisté) et pousse le nouvel état à la boutique.
     */
    public static Outcome buy(ServerPlayer player, String skinId) {
        // Same check order as buyEmote; the debit happens only after every check passes.
        SkinEntry entry = SkinRegistry.byId(skinId);
        if (entry == null) return Outcome.UNKNOWN_SKIN;
        PlayerSkins ps = SkinStore.get(player.getUUID());
        if (ps.owned.contains(skinId)) return Outcome.ALREADY_OWNED;
        int cost = cost(skinId);
        if (cost <= 0) return Outcome.NOT_PURCHASABLE;
        if (ps.shards < cost) return Outcome.NOT_ENOUGH;
        // Débit + attribution en mémoire, puis une sauvegarde immédiate.
        ps.shards -= cost;
        ps.owned.add(skinId);
        ps.name = player.getGameProfile().getName();
        SkinStore.markDirty();
        SkinStore.saveIfDirty();
        UsageStats.inc("skin.shards.unlock");
        EvbenoCore.LOGGER.info("[EvbenoCore] Eclats: {} debloque {} pour {} eclats (reste {}).",
                ps.name, skinId, cost, ps.shards);
        SkinService.sendInventory(player);
        return Outcome.UNLOCKED;
    }
}
