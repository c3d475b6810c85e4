package fr.evbeno.core.config;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Boutique de saison (theme : market).
 *
 * Chaque produit porte des commandes a executer a l'achat.
 */
public class MarketConfigFile {

    /** Coupe/allume le module au global. */
    public boolean enabled = true;
    /** Identifiant de la saison en cours (cle JSON "_season", "season" accepte). */
    @SerializedName(value = "_season", alternate = {"season"})
    public String season = "s10";
    /**
     * Shops are scanned in list order by product(), shopOf() and productIds().
     */
    public List<Shop> shops = new ArrayList<>();

    public static class Shop {
        public String id = "";
        public String title = "";
        public boolean enabled = true;
        public List<Product> products = new ArrayList<>();
    }

    /**
     * One product; price and discountPercent feed effectivePrice().
     */
    public static class Product {
        public String id = "";
        public String label = "";
        public boolean enabled = true;
        /** Prix en unites (2 decimales). */
        public double price = 0;
        /**
         * Reduction en POURCENTAGE du prix (0 = aucune, 50 = -50 %), bornee a 0-100.
         * Le prix paye = prix x (1 - reduction%).
         */
        public double discountPercent = 0;
        public String icon = "minecraft:paper";
        public List<String> lore = new ArrayList<>();
        /** Limite d'achats sur la saison. */
        public int limitPerSeason = 0;
        /** Limite d'achats par compte. */
        public int limitPerAccount = 0;
        /** Quantite max par achat ; 0 = plafond commun. */
        public int maxPerPurchase = 0;
        /** Commandes lancees a l'achat. */
        public List<String> commands = new ArrayList<>();

        /** Plafond commun de la quantite par achat. */
        public static final int PLAFOND_COMMUN = 100;

        /** Quantite max commandable en un achat, bornee au plafond commun. */
        public int maxPerPurchase() {
            // Zero or negative means the common cap. Other values are clamped to 1..100, so 250
            // gives 100 and 7 gives 7.
            if (maxPerPurchase <= 0) return PLAFOND_COMMUN;
            return Math.max(1, Math.min(PLAFOND_COMMUN, maxPerPurchase));
        }

        /** Prix reellement paye apres reduction, arrondi au centieme. */
        public double effectivePrice() {
            // Clamps the discount so 150 behaves as 100 (free) and -10 behaves as 0.
            double pct = Math.max(0, Math.min(100, discountPercent));
            // For example, price 19.99 with a 15 discount gives 16.9915. Times 100 that is
            // 1699.15, which rounds to 1699, so the result is 16.99.
            return Math.round(price * (1 - pct / 100.0) * 100) / 100.0;
        }
    }

    /**
     * Skips disabled shops and disabled products and compares ids ignoring case; the first match
     * wins. A null id returns null.
     */
    public Product product(String id) {
        if (id == null) return null;
        for (Shop s : shops) {
            if (!s.enabled) continue;
            for (Product p : s.products) {
                if (p.enabled && p.id != null && p.id.equalsIgnoreCase(id)) return p;
            }
        }
        return null;
    }

    /** Boutique contenant le produit (actif ou non). */
    public Shop shopOf(String productId) {
        // Unlike product(), this ignores both enabled flags, so it also finds disabled products.
        if (productId == null) return null;
        for (Shop s : shops) {
            for (Product p : s.products) {
                if (p.id != null && p.id.equalsIgnoreCase(productId)) return s;
            }
        }
        return null;
    }

    /** Par defaut, le marche est desactive. */
    public static MarketConfigFile defaults() {
        MarketConfigFile c = new MarketConfigFile();
        // The module is off until an admin enables it, even though the field defaults to true.
        c.enabled = false;
        return c;
    }

    /** Ids de tous les produits actifs. */
    public java.util.List<String> productIds() {
        // Skips disabled shops and products and null or empty ids. Duplicate ids are kept.
        java.util.List<String> out = new java.util.ArrayList<>();
        for (Shop s : shops) {
            if (!s.enabled) continue;
            for (Product p : s.products) {
                if (p.enabled && p.id != null && !p.id.isEmpty()) out.add(p.id);
            }
        }
        return out;
    }
}
