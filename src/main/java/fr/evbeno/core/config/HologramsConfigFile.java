package fr.evbeno.core.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Hologrammes affiches dans le monde (theme : holograms).
 */
public class HologramsConfigFile {

    /** Coupe/allume les hologrammes. */
    public boolean enabled = true;
    /** Frequence de rafraichissement des hologrammes (secondes). */
    public int refreshSeconds = 20;
    /** Debut de saison ; vide = non defini. */
    public String seasonStart = "";
    /**
     * Holograms are looked up by id through find().
     */
    public List<Hologram> holograms = new ArrayList<>();
    /** Fleches lumineuses de guidage (ArrowService). */
    public List<Arrow> arrows = new ArrayList<>();

    /**
     * Matching ignores case and the first match wins, so a later entry whose id differs only in
     * case is never returned. A null id returns null.
     */
    public Hologram find(String id) {
        if (id == null) return null;
        for (Hologram h : holograms) {
            if (id.equalsIgnoreCase(h.id)) return h;
        }
        return null;
    }

    public static class Hologram {
        /** Identifiant unique. */
        public String id = "";
        public boolean enabled = true;
        /** Dimension ou se trouve l'hologramme. */
        public String dimension = "minecraft:overworld";
        /**
         * The position defaults to 0, 0, 0 when the file omits it.
         */
        public double x, y, z;
        /** Lignes, haut -> bas. */
        public List<String> lines = new ArrayList<>();
        /** Echelle du texte. */
        public double scale = 1.0;
        /** Mode billboard (ex. center). */
        public String billboard = "center";
        /** Fond en ARGB hex ("#40000000" = noir 25 %). */
        public String background = "#40000000";
        /** center / left / right. */
        public String alignment = "center";
        /** Visible a travers les murs. */
        public boolean seeThrough = false;
        public boolean shadow = false;
        /** Distance d'affichage en blocs. */
        public double viewRangeBlocks = 48;
        /** Luminosite du texte. */
        public int brightness = 15;
        /** Largeur de retour a la ligne. */
        public int lineWidth = 200;

        public Hologram() {}

        /**
         * Stores the caller's list itself, so later changes to that list show up in this hologram.
         */
        public Hologram(String id, String dimension, double x, double y, double z, List<String> lines) {
            this.id = id;
            this.dimension = dimension;
            this.x = x; this.y = y; this.z = z;
            this.lines = lines;
        }
    }

    /** Un motif de fleches en block displays, pointant dans la direction de yaw. */
    public static class Arrow {
        public String id = "";
        public boolean enabled = true;
        public String dimension = "minecraft:overworld";
        public double x, y, z;
        public float yaw = 0;
        public double viewRangeBlocks = 48;
        /** Nombre de fleches (1 a 10) ; taille d'une fleche et ecart entre deux (0 = taille + 1). */
        public int count = 3;
        public double size = 1.0;
        public double spacing = 0;
        /** cross | flat | vertical. */
        public String style = "cross";
        /** Blocs du plein et du liseré (vide = pas de liseré). */
        public String fill = "minecraft:yellow_concrete";
        public String outline = "";
        /** Clignotement : ticks par pas (0 = toujours allumees), luminosite allumee / eteinte. */
        public int blinkTicks = 10;
        public int litBrightness = 15;
        public int darkBrightness = 3;
    }

    /**
     * The list starts empty.
     */
    public static HologramsConfigFile defaults() {
        // Aucun hologramme par defaut.
        return new HologramsConfigFile();
    }
}
