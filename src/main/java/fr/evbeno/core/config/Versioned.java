package fr.evbeno.core.config;

/** Les sections de config migrables portent un numero de version entier. */
public interface Versioned {
    /** Version cible de la classe. */
    int currentVersion();

    /** Version lue dans la section ; c'est elle qui decide de la migration. */
    int configVersion();

    /**
     * Sets the value that configVersion reports.
     */
    void setConfigVersion(int version);
}
