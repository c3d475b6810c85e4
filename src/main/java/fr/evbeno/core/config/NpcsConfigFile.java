package fr.evbeno.core.config;

import java.util.ArrayList;
import java.util.List;

public class NpcsConfigFile {

    public boolean enabled = true;

    public int refreshSeconds = 30;

    public List<Npc> npcs = new ArrayList<>();

    /**
     * Matches ids ignoring case and returns the first hit, so ids that differ only in case shadow
     * later entries. A null id returns null, and an entry with a null id never matches.
     */
    public Npc find(String id) {
        if (id == null) return null;
        for (Npc n : npcs) {
            if (id.equalsIgnoreCase(n.id)) return n;
        }
        return null;
    }

    public static class Npc {
        public String id = "";
        public boolean enabled = true;

        public String dimension = "minecraft:overworld";
        public double x;
        public double y;
        public double z;
        public float yaw;

        public String name = "&fPNJ";
        public String skin = "";
        public String skinPlayer = "";
        public String skinValue = "";
        public String skinSignature = "";
        /** Modele 3px (etroit) : Alex = true, Steve = false. */
        public boolean slim = false;

        public boolean lookAtPlayer = true;

        /** Variante caisse ou decor (id de NpcCrate, ex. "tier1", "panneau_or"), vide = joueur. */
        public String model = "";
        public float modelScale = 1.0f;
        /** Caisse qui tourne sur elle-meme (sinon elle flotte face a son lacet). */
        public boolean spinning = false;

        public List<String> lines = new ArrayList<>();
        public double linesOffsetY = 2.35;

        /** ActionType du clic. */
        public String action = "NONE";
        public String value = "";

        /** Lignes du dialogue. */
        public List<String> dialog = new ArrayList<>();
        public int cooldownSeconds = 2;

        public Npc() {}

        /**
         * Fields not passed here keep their declared defaults, such as the name, an empty skin,
         * and lookAtPlayer on.
         */
        public Npc(String id, String dimension, double x, double y, double z, float yaw) {
            this.id = id;
            this.dimension = dimension;
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
        }
    }

    public static NpcsConfigFile defaults() {
        return new NpcsConfigFile();
    }
}
