package fr.evbeno.core.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * config/kits.json : kits des grades. Sur une meme echelle ({@link Kit#ladder}), seul le kit
 * du plus haut palier accessible est accorde ; chaque kit a son propre delai par joueur.
 */
public class KitsConfigFile {

    public List<Kit> kits = new ArrayList<>();

    /** Kit par id, sans tenir compte de la casse (null si absent). */
    public Kit find(String id) {
        if (id == null) return null;
        for (Kit k : kits) {
            if (k != null && id.equalsIgnoreCase(k.id)) return k;
        }
        return null;
    }

    public static class Kit {
        public String id = "";
        /** Nom affiche (codes &amp;) ; vide = l'id. */
        public String name = "";
        /** Palier sur l'echelle ; &lt;= 0 = hors echelle, toujours accorde. */
        public int tier = 0;
        public String ladder = "";
        /** Permission requise ; vide = tout le monde. */
        public String permission = "";
        /** Delai entre deux recuperations, en heures. */
        public double delayHours = 24.0;
        public List<KitItem> items = new ArrayList<>();
        /** Commandes lancees par la console a la remise ({player} = le joueur). */
        public List<String> commands = new ArrayList<>();

        public Kit() {}
    }

    public static class KitItem {
        /** Id de l'objet (ex : "minecraft:golden_apple"). */
        public String item = "";
        public int count = 1;
        /** Tag SNBT facultatif. */
        public String nbt = "";

        public KitItem() {}

        public KitItem(String item, int count) {
            this.item = item;
            this.count = count;
        }
    }

    /** Les kits hebdomadaires des trois rangs de la boutique (meme id que le palier). */
    public static KitsConfigFile defaults() {
        KitsConfigFile c = new KitsConfigFile();
        c.kits.add(kit("habitue", "&7Kit Membre", 1,
                new KitItem("minecraft:golden_apple", 2),
                new KitItem("minecraft:cooked_beef", 8),
                new KitItem("minecraft:baked_potato", 8),
                new KitItem("minecraft:experience_bottle", 8)));
        c.kits.add(kit("veteran", "&aKit Vétéran", 2,
                new KitItem("minecraft:golden_apple", 4),
                new KitItem("minecraft:cooked_beef", 16),
                new KitItem("minecraft:baked_potato", 16),
                new KitItem("minecraft:experience_bottle", 16)));
        c.kits.add(kit("ancien", "&9Kit Ancien", 3,
                new KitItem("minecraft:golden_apple", 8),
                new KitItem("minecraft:experience_bottle", 32)));
        return c;
    }

    private static Kit kit(String id, String name, int tier, KitItem... items) {
        Kit k = new Kit();
        k.id = id;
        k.name = name;
        k.tier = tier;
        k.ladder = "grades";
        // Same check as the rank shop's "owned": membership of the LuckPerms group.
        k.permission = "group." + id;
        k.delayHours = 168.0;
        k.items = new ArrayList<>(Arrays.asList(items));
        return k;
    }
}
