package fr.evbeno.core.config;

/**
 * Groupage des objets au sol (theme : groundItems).
 *
 * Les objets identiques proches au sol sont fusionnes en une entite qui affiche
 * "×N".
 */
public class GroundItemsConfigFile {

    /** Coupe/allume tout le groupage. */
    public boolean enabled = true;
    /** Rayon de fusion autour d'un stack (blocs). */
    public double mergeRadius = 4.0;
    /** Fusionner aussi les objets qui viennent d'apparaitre. */
    public boolean mergeOnSpawn = true;
    /** Plafond d'un stack : 0 = illimite, sinon taille max. */
    public long maxPerStack = 0;
    /** Affiche le compteur a partir de ce nombre. */
    public int displayThreshold = 1;
    /** Libelle du compteur ("&e&l×{count}") — {count} est remplace par le total. */
    public String nameFormat = "&e&l×{count}";
    /** Frequence de balayage en ticks (20 = 1 s). */
    public int sweepIntervalTicks = 20;
    /** Ignore les objets sans gravite. */
    public boolean skipNoGravity = true;

    /** Debloque les stacks immobilises. */
    public boolean autoUnstick = true;

    // --- mise en garde contre les drops rapides ---
    /** Previent le joueur qui lache trop d'objets d'affilee. */
    public boolean warnFastDrop = true;
    /** Seuil : nombre de drops par seconde au-dela duquel le joueur est prevenu. */
    public int fastDropPerSecond = 8;
    /** Message envoye au joueur. */
    public String fastDropMessage = "&e⚠ Tu laches des objets tres vite : Minecraft peut en perdre. "
            + "Ralentis un peu.";

    // --- protection des conteneurs trop remplis ---
    /** Bloque le cassage d'un conteneur dont le contenu depasse le seuil. */
    public boolean blockBreakLimitEnabled = true;
    /** Seuil en nombre d'objets. */
    public long blockBreakItemLimit = 10_000_000;
    /** Message envoye au joueur. {count} = contenu reel, {limit} = seuil. */
    public String blockBreakMessage = "&cCe conteneur contient trop d'objets (&e{count}&c). "
            + "Videz-le sous &e{limit}&c objets pour pouvoir le casser.";

    /**
     * Every default comes from the field initializers.
     */
    public static GroundItemsConfigFile defaults() {
        return new GroundItemsConfigFile();
    }

    /** Plafond effectif (valeur illimitee ou hors int -> borne haute int). */
    public int effectiveMax() {
        // maxPerStack is a long, so zero or negative values and anything above int range all map
        // to Integer.MAX_VALUE. For example, 5_000_000_000 gives 2147483647 and 500 gives 500.
        if (maxPerStack <= 0 || maxPerStack > Integer.MAX_VALUE) return Integer.MAX_VALUE;
        // Here the value lies in 1..Integer.MAX_VALUE, so the cast cannot change it.
        return (int) maxPerStack;
    }
}
