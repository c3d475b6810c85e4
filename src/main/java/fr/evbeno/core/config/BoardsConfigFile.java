package fr.evbeno.core.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * config/boards.json : classements fixes affichés dans le monde, alimentés par une source
 * de données, avec une tête de joueur optionnelle pour le podium.
 */
public class BoardsConfigFile {
    /** Interrupteur global : si faux, aucun board n'est affiché. */
    public boolean enabled = true;
    /** Fréquence de rafraîchissement (secondes). */
    public int refreshSeconds = 60;
    /** Liste des boards. */
    public List<Board> boards = new ArrayList<>();

    /** Récupère par id (insensible à la casse). */
    public Board find(String id) {
        // A null id matches nothing instead of throwing.
        if (id == null) return null;
        // Returns the first match in list order, so of two boards whose ids differ only by case,
        // the later one is never found. A board with a null id is skipped because equalsIgnoreCase
        // returns false for null.
        for (Board b : boards) if (id.equalsIgnoreCase(b.id)) return b;
        return null;
    }

    public static class Board {
        public String id = "";
        public boolean enabled = true;
        /** Id de dimension Minecraft (ex. minecraft:the_nether). */
        public String dimension = "minecraft:overworld";
        public double x, y, z;
        public float yaw = 0f;

        /** Source alimentant le classement. */
        public String source = "";
        public String period = "ALL_TIME";
        public String title = "&e&lCLASSEMENT";
        public String subtitle = "";
        /**
         * Format d'une ligne. Placeholders :
         *  `%icon%` préfixe du rang (depuis {@link #rankIcons}),
         *  `%rank%` rang, `%name%` pseudo, `%value%` valeur formatée.
         */
        public String rowFormat = "%icon%&7#%rank% &f%name% &8· &e%value%";
        /** Préfixe optionnel par rang. */
        public List<String> rankIcons = new ArrayList<>(Arrays.asList("&6★ ", "&7★ ", "&c★ "));
        public String emptyRow = "&8·";
        /** Nombre de lignes affichées. */
        public int rows = 10;
        public String valueFormat = "NUMBER";
        public boolean abbreviate = true;
        public String valueSuffix = "";

        /** Afficher les têtes des joueurs du podium. */
        public boolean podiumHeads = true;
        /** Axe d'alignement des têtes : x ou z. */
        public String headAxis = "x";
        /** Écart entre deux têtes. */
        public double headSpacing = 0.55;
        public double headOffsetY = -0.45;
        /** Taille des têtes. */
        public double headScale = 0.5;

        /** Options de rendu du texte affiché. */
        public double scale = 1.0;
        public String billboard = "center";
        public String background = "#60000000";
        public String alignment = "left";
        public boolean seeThrough = false;
        public boolean shadow = false;
        public double viewRangeBlocks = 48.0;
        /** Luminosité 0..15. */
        public int brightness = 15;
        /** Largeur en pixels avant retour à la ligne auto. */
        public int lineWidth = 220;

        /**
         * Gson uses this no-argument constructor, so any option missing from a board entry in
         * boards.json keeps its field default.
         */
        public Board() {}
        /**
         * Only the id, dimension and position are set; every display option keeps its field
         * default.
         */
        public Board(String id, String dimension, double x, double y, double z) {
            this.id = id; this.dimension = dimension; this.x = x; this.y = y; this.z = z;
        }
    }

    /**
     * The default file has no boards, so nothing is displayed until entries are added, even though
     * enabled is true.
     */
    public static BoardsConfigFile defaults() { return new BoardsConfigFile(); }
}
