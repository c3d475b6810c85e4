package fr.evbeno.core.skin;

/**
 * Un palier de grimoire : id, nom affiche, couleur, nombre, et chances par
 * rarete ({@code odds}, indexe par {@link SkinRarity#ordinal()}).
 */
public record SkinBoxTier(String id, String display, String colour, int count, int[] odds) {
    /** Chance de {@code rarity} ({@code odds} divise par 100) ; 0 si absente. */
    public double percent(SkinRarity rarity) {
        int i = rarity.ordinal();
        // Example: odds[i] = 250 gives 2.5. Because odds is indexed by ordinal, the array must
        // follow the SkinRarity declaration order.
        return odds != null && i < odds.length ? odds[i] / 100.0 : 0;
    }
}
