package fr.evbeno.core.config;

/**
 * config/afkpoints.json : points gagnes dans les zones AFK, depenses dans la boutique de rangs.
 * Multiplicateur et plafond du jour peuvent venir des metas LuckPerms
 * ({@code evbeno.afk.multiplier}, {@code evbeno.afk.daily_cap_minutes}) ; ces valeurs
 * servent de repli.
 */
public class AfkPointsConfigFile {

    /** Un seul compte par adresse IP gagne des points a la fois. */
    public boolean oneAccountPerIp = true;
    /** Affiche le compteur dans l'action-bar pendant le gain. */
    public boolean actionBar = true;
    /** Fuseau du changement de jour (plafond quotidien). */
    public String timeZone = "Europe/Paris";

    /** Multiplicateur sans meta LuckPerms. */
    public double defaultMultiplier = 1.0;
    /** Plafond quotidien, en minutes AFK, sans meta LuckPerms. */
    public int defaultDailyCapMinutes = 240;
    /** Points par minute donnes a une nouvelle zone AFK, et affiches dans la boutique. */
    public double defaultPointsPerMinute = 1.0;

    // --- point de /afk (dimension vide = premiere zone AFK) ---
    public String spotDimension = "";
    public double spotX;
    public double spotY;
    public double spotZ;
    public float spotYaw;
    public float spotPitch;

    public static AfkPointsConfigFile defaults() { return new AfkPointsConfigFile(); }
}
