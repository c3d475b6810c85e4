package fr.evbeno.core.skin;

/**
 * Raretes de skin, avec leur couleur d'affichage et leur equivalent texte
 * legacy (messages chat).
 */
public enum SkinRarity {
    /**
     * Declaration order matters: SkinRebox walks values() in this order for weighted draws and for
     * its fallback rarity.
     */
    COMMON      ("Commun",      0xB0B0B0, "&7"),
    UNCOMMON    ("Peu commun",  0x5CE05C, "&a"),
    RARE        ("Rare",        0x4FA6FF, "&b"),
    EPIC        ("Epique",      0xC46BFF, "&d"),
    LEGENDARY   ("Legendaire",  0xFFB020, "&6");

    public final String display;
    public final int color;
    /** Equivalent legacy (pour les messages chat envoyes au joueur). */
    public final String legacy;

    SkinRarity(String display, int color, String legacy) {
        this.display = display;
        this.color = color;
        this.legacy = legacy;
    }

    /** Resout un nom en rarete ; {@link #COMMON} si inconnu. */
    public static SkinRarity byName(String name) {
        if (name != null) {
            for (SkinRarity r : values()) {
                // Matches the constant name, ignoring case, not the display label. A null or
                // unknown name gives COMMON.
                if (r.name().equalsIgnoreCase(name)) return r;
            }
        }
        return COMMON;
    }
}
