package fr.evbeno.core.config;

/**
 * config/spawn.json : le hall d'accueil (dimension et point). Eteint par defaut ; une fois
 * allume, il sert a la premiere connexion, au respawn sans lit et a la fin du tutoriel,
 * selon les interrupteurs ci-dessous.
 */
public class SpawnConfigFile {

    /** Interrupteur du hall ; eteint, aucun placement n'a lieu. */
    public boolean enabled = false;

    /** Dimension du hall, id complet. */
    public String dimension = "minecraft:overworld";
    public double x = 0.5;
    public double y = 64.0;
    public double z = 0.5;
    public float yaw = 0.0F;
    public float pitch = 0.0F;

    /** Place un nouveau joueur au hall a sa premiere connexion. */
    public boolean onFirstJoin = true;
    /** Replace au hall un joueur qui reapparait sans point de reapparition. */
    public boolean onRespawn = true;
    /** Renvoie au hall a la fin du tutoriel (sinon a la position d'avant). */
    public boolean afterTutorial = true;
}
