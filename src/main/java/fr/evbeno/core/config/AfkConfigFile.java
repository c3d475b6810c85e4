package fr.evbeno.core.config;

/**
 * config/afk.json : éjection des joueurs inactifs.
 * Le seuil en minutes peut être lu sur le joueur via la clé meta {@link #metaKey} ;
 * {@link #defaultMinutes} sert de valeur par défaut.
 */
public class AfkConfigFile {
    /** Interrupteur global du contrôle AFK. */
    public boolean enabled = true;

    /** Clé meta lue sur le joueur (minutes d'inactivité avant éjection). */
    public String metaKey = "evbeno.afk_minutes";

    /** Seuil par défaut en minutes. */
    public int defaultMinutes = 15;

    /** Secondes d'avance de l'avertissement avant l'éjection. */
    public int warnSecondsBefore = 60;

    /** Intervalle de vérification (en ticks). */
    public int checkIntervalTicks = 20;

    /**
     * The warning comes warnSecondsBefore seconds ahead of the kick. With the defaults of 15
     * minutes and 60 seconds, it appears after 14 minutes of inactivity.
     */
    public String warnMessage = "&e⚠ Tu es inactif. Deconnexion dans &f{seconds}&e secondes si tu ne bouges pas.";
    public String kickMessage = "&eDeconnecte pour inactivite apres &f{minutes}&e minutes.\n\n&7Les grades allongent ce delai.";

    /**
     * Each call returns a fresh instance whose field initialisers are the defaults, and
     * ConfigManager writes it out when afk.json is absent.
     */
    public static AfkConfigFile defaults() { return new AfkConfigFile(); }
}
