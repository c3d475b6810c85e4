package fr.evbeno.core.config;

import fr.evbeno.core.skin.SkinRarity;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration des coffres cosmetiques : tiers, probabilites, doublons,
 * cout de deblocage et sources affichees au joueur. Tout a des valeurs par defaut.
 */
public class ReboxConfigFile {
    /** Coupe-circuit des coffres. */
    public boolean enabled = true;
    /**
     * Les tiers de coffre. Chaque tier porte ses propres poids et la rarete du coffre
     * qu'il ouvre ; le premier est le tier par defaut.
     */
    public List<Tier> tiers = defaultTiers();

    /** Un tier de coffre cosmetiques (cf. {@link #tiers}). */
    public static class Tier {
        /** Identifiant stable ("standard", "rare", "legendary"). */
        public String id = "";
        /** Nom affiche (avec codes &amp;). */
        public String display = "";
        /** Couleur (code &amp;). */
        public String colour = "&f";
        /** Probabilites par rarete de piece (poids entiers). */
        public Weights weights = new Weights();
        /** Rarete du coffre (COMMON/UNCOMMON/RARE/EPIC/LEGENDARY). */
        public String crate = "COMMON";

        public Tier() {}

        public Tier(String id, String display, String colour, Weights weights, String crate) {
            this.id = id;
            this.display = display;
            this.colour = colour;
            this.weights = weights;
            this.crate = crate;
        }

        /** La rarete de coffre resolue depuis {@link #crate}. */
        public SkinRarity crateRarity() {
            return SkinRarity.byName(crate);
        }
    }

    /** Nombre de coffres sans Legendaire avant qu'un Legendaire soit garanti. */
    public int pityBoxes = 50;

    /** Eclats gagnes quand une piece deja possedee retombe, selon sa rarete. */
    public Shards shardsPerDuplicate = new Shards();
    /** Message de doublon (%piece%, %shards%, %total%). */
    public String duplicateMsg = "&d[Cosmetiques] &7Doublon &f%piece% &7: &b+%shards% eclats &7(total : &b%total%&7)";

    /** Cout en eclats du deblocage d'une piece, selon sa rarete. */
    public Shards shardCostToUnlock = costDefaults();

    /** Longueur de la bande de reveal (bornee par {@link #effectiveReelLength()}). */
    public int reelLength = 42;

    /** Sources de coffres et d'eclats affichees au joueur. */
    public List<Source> sources = defaultSources();
    /** Variantes emote/aura (vide ou null -> {@link #sources}). */
    public List<Source> sourcesEmotes = new java.util.ArrayList<>();
    public List<Source> sourcesAuras = new java.util.ArrayList<>();

    /** Les sources propres a une rubrique, avec repli sur les sources generales. */
    public List<Source> sourceLines(String family) {
        // A null family becomes "" so the string switch does not throw, and it lands on the
        // default branch.
        java.util.List<Source> chosen = switch (family == null ? "" : family) {
            case "emote" -> sourcesEmotes;
            case "aura" -> sourcesAuras;
            default -> null;
        };
        // A null or empty list for the family falls back to the general sources. An empty general
        // list is still returned as is.
        return chosen != null && !chosen.isEmpty() ? chosen : sourceLines();
    }

    /** Une source affichee au joueur. */
    public static class Source {
        public String label = "";
        public String detail = "";

        public Source() {}

        public Source(String label, String detail) {
            this.label = label;
            this.detail = detail;
        }
    }

    /** Poids de probabilite par rarete. */
    public static class Weights {
        public int common = 55;
        public int uncommon = 25;
        public int rare = 13;
        public int epic = 6;
        public int legendary = 1;

        public Weights() {}

        public Weights(int common, int uncommon, int rare, int epic, int legendary) {
            this.common = common;
            this.uncommon = uncommon;
            this.rare = rare;
            this.epic = epic;
            this.legendary = legendary;
        }
    }

    /** Les tiers par defaut. */
    private static List<Tier> defaultTiers() {
        List<Tier> t = new java.util.ArrayList<>();
        // The order matters: the first tier is the default one. The standard and rare weights each
        // add up to 100, so a weight of 1 is a 1 in 100 chance.
        t.add(new Tier("standard", "Standard", "&f", new Weights(55, 25, 13, 6, 1), "COMMON"));
        t.add(new Tier("rare", "Rare", "&9", new Weights(0, 0, 60, 32, 8), "RARE"));
        t.add(new Tier("legendary", "Legendaire", "&6", new Weights(0, 0, 0, 0, 100), "LEGENDARY"));
        return t;
    }

    /** Tiers effectifs (repli tolerant si absents). */
    public List<Tier> tierList() {
        // A null or empty list yields a fresh default list on every call, and changes made to it
        // are not kept. Because of this fallback, the list is never empty.
        return tiers == null || tiers.isEmpty() ? defaultTiers() : tiers;
    }

    /** Tier par identifiant (null si inconnu). */
    public Tier tier(String id) {
        if (id == null) return null;
        // The id must match exactly, including case.
        for (Tier t : tierList()) if (id.equals(t.id)) return t;
        return null;
    }

    /** Identifiant du tier par defaut (premier de la liste). */
    public String defaultTierId() {
        // The get(0) never fails, because tierList() never returns an empty list.
        return tierList().get(0).id;
    }

    /** Montants en eclats par rarete. */
    public static class Shards {
        public int common = 5;
        public int uncommon = 15;
        public int rare = 40;
        public int epic = 120;
        public int legendary = 400;
    }

    public static ReboxConfigFile defaults() {
        return new ReboxConfigFile();
    }

    /** Sources par defaut. */
    private static List<Source> defaultSources() {
        List<Source> s = new java.util.ArrayList<>();
        s.add(new Source("&fConnexion quotidienne", "&61 coffre &7au jour 7"));
        s.add(new Source("&fSerie de connexion", "&61, 2 puis 3 &7aux paliers 7, 14 et 30 jours"));
        s.add(new Source("&fFin de cycle de rangs", "&61 coffre &7a Titan, &61 &7a Immortel"));
        s.add(new Source("&fPrestige", "&62 coffres &7+ &91 coffre Rare"));
        s.add(new Source("&fDoublons", "&bDes eclats &7pour debloquer le skin de ton choix"));
        s.add(new Source("&fBoutique", "&7Coffres &fStandard&7, &9Rare&7, &6Legendaire &7et skins a l'unite"));
        return s;
    }

    /** Sources effectives (repli sur les valeurs par defaut). */
    public List<Source> sourceLines() {
        // Only null falls back to the defaults. An empty list means no sources are shown.
        return sources == null ? defaultSources() : sources;
    }

    private static Shards costDefaults() {
        Shards s = new Shards();
        s.common = 60;
        s.uncommon = 200;
        s.rare = 600;
        s.epic = 2000;
        s.legendary = 3000;
        return s;
    }

    /** Cout de deblocage selon la rarete. */
    public int unlockCost(SkinRarity rarity) {
        // A missing section uses the cost defaults (60/200/600/2000/3000), not the duplicate
        // amounts. A null rarity makes the switch throw.
        Shards s = shardCostToUnlock == null ? costDefaults() : shardCostToUnlock;
        int value = switch (rarity) {
            case COMMON -> s.common;
            case UNCOMMON -> s.uncommon;
            case RARE -> s.rare;
            case EPIC -> s.epic;
            case LEGENDARY -> s.legendary;
        };
        // A negative configured cost counts as 0.
        return Math.max(0, value);
    }

    /** Poids d'une rarete depuis les poids du premier tier. */
    public int weight(SkinRarity rarity) {
        return weight(tierList().get(0), rarity);
    }

    /** Poids d'une rarete depuis les poids d'un tier donne. */
    public int weight(Tier tier, SkinRarity rarity) {
        // A null tier or null weights use the Weights defaults 55/25/13/6/1.
        Weights w = tier == null || tier.weights == null ? new Weights() : tier.weights;
        int value = switch (rarity) {
            case COMMON -> w.common;
            case UNCOMMON -> w.uncommon;
            case RARE -> w.rare;
            case EPIC -> w.epic;
            case LEGENDARY -> w.legendary;
        };
        // Weights are relative, not percentages. A negative weight counts as 0, which removes that
        // rarity from the draw.
        return Math.max(0, value);
    }

    /** Eclats credites pour un doublon. */
    public int shards(SkinRarity rarity) {
        // A missing section uses the Shards defaults 5/15/40/120/400.
        Shards s = shardsPerDuplicate == null ? new Shards() : shardsPerDuplicate;
        int value = switch (rarity) {
            case COMMON -> s.common;
            case UNCOMMON -> s.uncommon;
            case RARE -> s.rare;
            case EPIC -> s.epic;
            case LEGENDARY -> s.legendary;
        };
        return Math.max(0, value);
    }

    /** Taille effective de la bande (bornee entre 8 et 96). */
    public int effectiveReelLength() {
        // The value is clamped: 5 gives 8, 200 gives 96, and 42 is kept.
        return Math.max(8, Math.min(96, reelLength));
    }
}
