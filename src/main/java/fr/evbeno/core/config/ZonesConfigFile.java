package fr.evbeno.core.config;

import java.util.ArrayList;
import java.util.List;

/**
 * config/zones.json : zones declenchantes (boites de blocs). Entrer dans une zone envoie son
 * message puis lance son action ; une zone avec {@link Zone#pointsPerMinute} &gt; 0 est aussi
 * une zone AFK qui rapporte des points.
 */
public class ZonesConfigFile {

    /** Interrupteur global des zones. */
    public boolean enabled = true;

    /** Les zones ; creees par {@code /recraftcore zone add} ou {@code /afk zone}. */
    public List<Zone> zones = new ArrayList<>();

    /** Zone par id, sans tenir compte de la casse (null si absente). */
    public Zone find(String id) {
        if (id == null) return null;
        for (Zone z : zones) {
            if (id.equalsIgnoreCase(z.id)) return z;
        }
        return null;
    }

    public static class Zone {
        public String id = "";
        public boolean enabled = true;

        /** Dimension de la boite, id complet (ex : "minecraft:overworld"). */
        public String dimension = "minecraft:overworld";
        /** Coins de la boite, en blocs, inclus aux deux bouts. */
        public int x1, y1, z1, x2, y2, z2;

        /** NONE | TELEPORT | MENU | RULES | PAGE | COMMAND | CONSOLE. */
        public String action = "NONE";
        /** Id de page (PAGE) ou commande (COMMAND, CONSOLE ; %player% = le joueur). */
        public String value = "";
        /** Lignes envoyees a l'entree (codes &amp;, placeholders). */
        public List<String> message = new ArrayList<>();
        /** Delai minimal entre deux declenchements pour un meme joueur. */
        public int cooldownSeconds = 3;

        // --- cible du TELEPORT ---
        public String targetDimension = "";
        public double targetX;
        public double targetY;
        public double targetZ;
        public float targetYaw;
        /** Vrai : arrivee au point d'apparition de targetDimension au lieu des coordonnees. */
        public boolean toWorldSpawn = false;

        /** Points AFK gagnes par minute dans la zone ; &lt;= 0 = pas une zone AFK. */
        public double pointsPerMinute = 0;

        public Zone() {}

        public Zone(String id, String dimension, int x1, int y1, int z1, int x2, int y2, int z2) {
            this.id = id;
            this.dimension = dimension;
            this.x1 = x1; this.y1 = y1; this.z1 = z1; this.x2 = x2; this.y2 = y2; this.z2 = z2;
        }

        /** Le point est-il dans la boite ? Les bornes sont des blocs inclus aux deux bouts. */
        public boolean contains(double x, double y, double z) {
            // A block at n spans n to n+1, so x1=0, x2=9 accepts any x from 0.0 to 10.0.
            return x >= Math.min(x1, x2) && x <= Math.max(x1, x2) + 1
                    && y >= Math.min(y1, y2) && y <= Math.max(y1, y2) + 1
                    && z >= Math.min(z1, z2) && z <= Math.max(z1, z2) + 1;
        }
    }

    /** Aucune zone par defaut : elles se posent en jeu. */
    public static ZonesConfigFile defaults() { return new ZonesConfigFile(); }
}
