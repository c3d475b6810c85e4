package fr.evbeno.core.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Sources de donnees de l'API — leaderboards (disque) et projections de stats
 * (profil). Decrit le format et l'emplacement d'un fichier de stats, pas le
 * contenu d'un mod.
 */
public class DataSourcesConfigFile implements Versioned {

    /** Version du schema. */
    public static final int VERSION = 2;

    /**
     * Starts at 0, below VERSION, so a file without this key compares as an older schema than
     * currentVersion().
     */
    public int configVersion = 0;

    @Override public int configVersion() { return configVersion; }
    @Override public int currentVersion() { return VERSION; }
    @Override public void setConfigVersion(int v) { this.configVersion = v; }

    /** Classements (idType = "string" pour une cle en texte). */
    public List<Leaderboard> leaderboards = new ArrayList<>();

    /** Stats projetees dans l'onglet Profil. */
    public List<StatSource> profileStats = new ArrayList<>();

    /** Stats vanilla affichees dans le profil ; par defaut toutes. */
    public VanillaProfile vanilla = new VanillaProfile();

    /**
     * One ranking read from a data file. defaults() never sets id, so the built-in boards keep an
     * empty id.
     */
    public static class Leaderboard {
        /** Identifiant du classement. */
        public String id              = "";
        /**
         * Uses the same & colour codes as the labels in defaults().
         */
        public String title           = "";
        /** Icone du bouton de la liste. */
        public String icon            = "minecraft:paper";
        /** Fichier de donnees. */
        public String file            = "";
        /** Cle de la liste : "Contributions" (liste NBT) ou "economy/accounts" (CompoundTag). */
        public String listKey         = "";
        /**
         * Tag holding each entry's identifier, read as idType says. It is empty by default, so it
         * must be set per board.
         */
        public String idKey           = "";
        /** "uuid" (int[4]) ou "string" (cle d'un compound). */
        public String idType          = "uuid";
        /**
         * Tag holding the player name shown on the row.
         */
        public String nameKey         = "name";
        /**
         * Tag holding the ranked number, read as valueType. It is empty by default, so it must be
         * set per board.
         */
        public String valueKey        = "";
        /** "long" ou "int". */
        public String valueType       = "long";
        /** Suffixe affiche apres la valeur (" pts", ...). */
        public String valueSuffix     = "";
        /** Abrege les grandes valeurs (1 540 834 -> "1.54M"). */
        public boolean abbreviate     = true;
        /** Nombre d'entrees conservees pour ce classement. */
        public int top                = 10;
    }

    /**
     * Source de stat projetee dans le profil.
     * format = LIST, INT_ARRAY_MAP ou SKINS_OWNED.
     */
    public static class StatSource {
        /**
         * These fields mirror Leaderboard, with key in place of listKey. Unlike Leaderboard.idKey,
         * idKey here defaults to "id".
         */
        public String label       = "";
        public String icon        = "minecraft:paper";
        public String file        = "";
        public String format      = "LIST";
        /** LIST : cle de la liste ; INT_ARRAY_MAP : cle des compteurs. */
        public String key         = "";
        public String idKey       = "id";
        public String idType      = "uuid";
        public String valueKey    = "";
        public String valueType   = "long";
        public String suffix      = "";
        public boolean abbreviate = false;
        /** Diviseur d'affichage (le stockage reste precis). 1 = pas de division. */
        public int divideBy       = 1;
        /** Valeur affichee quand aucune donnee n'est trouvee. */
        public String fallback    = "0";
        /**
         * Action au clic (COMMAND ou PAGE) ouvrant le menu qui porte cette valeur.
         * Vide = stat en lecture seule.
         */
        public String action      = "";
        /**
         * Target of action: a command name for COMMAND or a page id for PAGE. It is left empty
         * when action is empty.
         */
        public String value       = "";
    }

    /** Stats vanilla affichees dans le profil. */
    public static class VanillaProfile {
        /** Temps de jeu. */
        public boolean playtime = true;
        /** Morts. */
        public boolean deaths = true;
        /** Mobs tues. */
        public boolean mobKills = true;
        /** Joueurs tues (PvP). */
        public boolean playerKills = true;
        /** Sauts. */
        public boolean jumps = true;
        /** Distance parcourue. */
        public boolean distanceWalked = true;
        /** Blocs mines. */
        public boolean blocksMined = true;
        /** Degats infliges (combat). */
        public boolean damageDealt = true;
    }

    /**
     * Mutates and returns the same instance so it can wrap a stat(...) call inline.
     */
    private static StatSource opens(StatSource s, String action, String value) {
        s.action = action;
        s.value = value;
        return s;
    }

    /**
     * Builds three leaderboards and seven profile stats. The first three stats reuse the same
     * file, list key, id and value keys as the matching boards, so both views read the same
     * records.
     */
    public static DataSourcesConfigFile defaults() {
        DataSourcesConfigFile c = new DataSourcesConfigFile();

        // id is not set here and stays "".
        Leaderboard sg = new Leaderboard();
        sg.title = "&6ServerGoal &7- Contributions";
        sg.icon = "minecraft:nether_star";
        sg.file = "servergoal_data.dat";
        sg.listKey = "Contributions";
        sg.idKey = "Id";
        sg.idType = "uuid";
        sg.nameKey = "Name";
        sg.valueKey = "Points";
        sg.valueType = "long";
        sg.valueSuffix = " pts";
        sg.abbreviate = true;
        sg.top = 10;
        c.leaderboards.add(sg);

        Leaderboard ce = new Leaderboard();
        ce.title = "&bChatExpert &7- Bonnes reponses";
        ce.icon = "minecraft:writable_book";
        ce.file = "chatexpert_leaderboard.dat";
        ce.listKey = "scores";
        ce.idKey = "id";
        ce.idType = "string";
        ce.nameKey = "name";
        ce.valueKey = "score";
        ce.valueType = "int";
        ce.valueSuffix = " pts";
        ce.abbreviate = false;
        ce.top = 10;
        c.leaderboards.add(ce);

        Leaderboard bingo = new Leaderboard();
        bingo.title = "&dBingo &7- Niveau";
        bingo.icon = "minecraft:map";
        bingo.file = "dailybingo.dat";
        bingo.listKey = "leaderboard";
        bingo.idKey = "id";
        bingo.idType = "uuid";
        bingo.nameKey = "name";
        bingo.valueKey = "level";
        bingo.valueType = "int";
        bingo.valueSuffix = "";
        bingo.abbreviate = false;
        bingo.top = 10;
        c.leaderboards.add(bingo);

        // --- stats du profil, chacune ouvrant le menu concerne au clic ---
        c.profileStats.add(opens(stat("&6Contribution ServerGoal", "minecraft:nether_star",
            "servergoal_data.dat", "LIST", "Contributions", "Id", "uuid", "Points", "long", " pts", true),
            "PAGE", "seasongoal"));
        // ChatExpert entries are keyed by a text id, so idType is "string" rather than "uuid".
        c.profileStats.add(opens(stat("&bScore ChatExpert", "minecraft:writable_book",
            "chatexpert_leaderboard.dat", "LIST", "scores", "id", "string", "score", "int", " pts", false),
            "COMMAND", "chatexpert"));
        c.profileStats.add(opens(stat("&dNiveau Bingo", "minecraft:map",
            "dailybingo.dat", "LIST", "leaderboard", "id", "uuid", "level", "int", "", false),
            "COMMAND", "bingo"));
        // Reboxes ouvertes (compteurs par joueur).
        c.profileStats.add(opens(stat("&6Reboxes ouvertes", "minecraft:chest",
            "rebox_players.dat", "INT_ARRAY_MAP", "opens", "", "uuid", "", "int", "", false),
            "COMMAND", "reboxes"));
        // Cosmetiques : nombre de skins possedes (SKINS_OWNED).
        c.profileStats.add(opens(stat("&dCosmetiques obtenus", "minecraft:armor_stand",
            "", "SKINS_OWNED", "", "", "uuid", "", "int", "", false),
            "COMMAND", "skin"));
        // Solde : stocke en centimes, affiche en unites entieres.
        StatSource money = stat("&eSolde", "minecraft:gold_ingot",
            "itowt_data.dat", "LIST", "economy/accounts", "id", "uuid", "bal", "long", " ɱ", false);
        // A stored bal of 15000 is displayed as 150. The stored value keeps its full precision.
        money.divideBy = 100;
        c.profileStats.add(opens(money, "COMMAND", "shop"));
        c.profileStats.add(opens(stat("&aFamiliers", "minecraft:creeper_spawn_egg",
            "", "LIST", "", "", "uuid", "", "int", "", false),
            "COMMAND", "pet"));

        return c;
    }

    /** Helper de lisibilite pour les defaults. */
    private static StatSource stat(String label, String icon, String file, String format,
            String key, String idKey, String idType, String valueKey, String valueType,
            String suffix, boolean abbreviate) {
        // Fields not passed in keep their StatSource defaults: divideBy 1, fallback "0", and empty
        // action and value. Callers set them afterwards.
        StatSource s = new StatSource();
        s.label = label; s.icon = icon; s.file = file; s.format = format; s.key = key;
        s.idKey = idKey; s.idType = idType; s.valueKey = valueKey; s.valueType = valueType;
        s.suffix = suffix; s.abbreviate = abbreviate;
        return s;
    }
}
