package fr.evbeno.core.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Boutons d'interaction : liste des joueurs en ligne + demande d'aide au staff
 * (theme : interactions).
 *
 * - players : clic sur un joueur = commande playersClickCommand
 *   (defaut "tpa %player%").
 * - Demande d'aide : alerte les helpers connectes avec le message du joueur,
 *   lui envoie un accuse de reception, et limite la frequence via
 *   helpCooldownSeconds.
 */
public class InteractionConfigFile {

    // --- Liste des joueurs ---
    public String playersTitle = "&a&lJoueurs en ligne";
    /** Commande lancee au clic. %player% = le joueur clique. */
    public String playersClickCommand = "tpa %player%";
    /** Les operateurs comptent-ils comme staff pour l'aide ? */
    public boolean staffIncludesOps = true;
    /** Permission des helpers. */
    public String helperPermission = "group.helper";
    /** Permissions (groupes LuckPerms) designant les helpers. */
    public List<String> helperPermissions = new ArrayList<>(List.of(
            "group.fondateur", "group.moderateur", "group.helpeur"));
    /** Niveau d'op de repli pour reconnaitre un helper. */
    public int helperFallbackOpLevel = 2;
    /** Delai entre deux demandes d'aide d'un meme joueur (secondes). */
    public int helpCooldownSeconds = 60;

    // --- Textes (aide) ---
    public String helpTitle = "&c&lDemander de l'aide";
    /**
     * Prompt shown in the help-request screen above the player's text.
     */
    public String helpPrompt = "&7Decris ton probleme. Il sera envoye a tous les helpers en ligne.";
    /**
     * Label of the button that sends the request.
     */
    public String helpSendButton = "&aEnvoyer";
    /** Message d'alerte envoye aux helpers. %player% et %message% remplaces. */
    public String helpToHelper = "&c[AIDE] &e%player% &7demande de l'aide : &f%message%";
    /** Accuse envoye au joueur. %count% = nombre de helpers prevenus. */
    public String helpAck = "&aTa demande d'aide a ete envoyee a %count% helper(s) en ligne.";
    /**
     * Sent instead of helpAck when no helper is online.
     */
    public String helpNoHelper = "&eAucun helper n'est connecte pour le moment. Ouvre un ticket sur le Discord (#ticket).";
    /**
     * %seconds% is the placeholder in this text, and it is meant to hold the time left before a
     * new request.
     */
    public String helpCooldownMsg = "&cMerci de patienter %seconds%s avant une nouvelle demande d'aide.";

    /**
     * Every default comes from the field initializers.
     */
    public static InteractionConfigFile defaults() {
        return new InteractionConfigFile();
    }
}
