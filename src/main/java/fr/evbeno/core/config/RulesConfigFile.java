/*
 * Holds the text of the rules screen: a title, two checkbox labels, a button label and body lines,
 * plus flags for showing it on first join and for making it mandatory. defaults() fills the body
 * with lines that use & color codes. toContent() turns these settings into a RulesContent for one
 * viewer, putting fallbacks in place of null strings and working out whether acceptance is still
 * required.
 */
package fr.evbeno.core.config;

import fr.evbeno.core.menu.RulesContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RulesConfigFile {

    public boolean showOnFirstJoin = true;
    /**
     * Read by toContent(); it only has effect while the viewer has not accepted yet.
     */
    public boolean mandatory = true;

    public String title = "&6&lBienvenue sur Re:Craft";
    public String checkbox1 =
            "J'ai pris connaissance du reglement et je m'engage a le respecter.";
    public String checkbox2 =
            "Je comprends que Re:Craft est un serveur experimental et j'accepte qu'il puisse etre instable.";
    public String acceptButton = "&a&lValider";

    /**
     * One string per displayed line; in the defaults an empty string gives a blank spacer line.
     */
    public List<String> body = new ArrayList<>();

    public static RulesConfigFile defaults() {
        RulesConfigFile c = new RulesConfigFile();
        // A new ArrayList around Arrays.asList keeps the body list growable.
        c.body = new ArrayList<>(Arrays.asList(
                "&fBienvenue sur &6&lRe:Craft&f ! Merci de lire attentivement ce reglement",
                "&fafin que tout le monde puisse profiter pleinement de l'experience de jeu",
                "&fet passer un excellent moment ensemble.",
                "",
                "&e&lMerci d'avoir le meme pseudo en jeu que sur le Discord.",
                "",
                "&c&l⚔ PvP",
                "&7- Le PvP est autorise uniquement s'il est consenti par toutes les personnes impliquees.",
                "&7- Le harcelement, le spawn kill ou les embuscades non consenties sont strictement interdits.",
                "&7- Si des plaintes sont recues concernant des abus, le PvP sera desactive pour tout le serveur.",
                "",
                "&6&l⛏ Construction et respect des zones",
                "&7- Ne modifiez pas et ne detruisez pas les constructions d'autrui sans autorisation.",
                "&7- Ne pas claim de structures naturelles de la map.",
                "&7- Tout multiblock doit etre dans un seul chunk pour eviter un /cut (exception multiblocks > 16x16).",
                "",
                "&a&l❤ Comportement general",
                "&7- Restez respectueux et bienveillant envers les autres joueurs.",
                "&7- Aucun propos toxique, raciste, sexiste ou discriminatoire ne sera tolere.",
                "&7- Evitez le spam, les insultes et les provocations gratuites, en jeu comme sur Discord.",
                "",
                "&4&l⛔ Exploits et triche",
                "&7- Cheats, hacks, macros ou mods non autorises sont strictement interdits.",
                "&7- Les bugs, glitchs et exploits doivent etre signales, et non exploites.",
                "&7- Les mods cosmetiques et d'optimisation (OptiFine, Sodium, Iris, etc.) sont autorises.",
                "&7- Anti-AFK interdit.",
                "",
                "&b&l⚙ Fermes automatiques",
                "&7- Merci d'installer un systeme on/off sur vos fermes et de l'utiliser lors de votre absence.",
                "&7  Les fermes problematiques pourront etre supprimees.",
                "&7- Ne pas faire un assemblage Create de plus d'un chunk.",
                "",
                "&d&l↻ Saisons et resets",
                "&7- Chaque saison de Re:Craft propose un modpack unique et un univers different.",
                "&7- Les mondes precedents sont sauvegardes, mais pas garantis d'etre rejouables.",
                "&7- Les regles peuvent etre ajustees entre les saisons selon le type de gameplay.",
                "",
                "&9&l✉ Communication & signalement",
                "&7- En cas de conflit avec un autre joueur, les plaintes se deposent via le canal #ticket du Discord.",
                "",
                "&e&l⚑ Informations importantes",
                "&7- En rejoignant le serveur, tu acceptes automatiquement ce reglement.",
                "&7- Le reglement peut etre modifie a tout moment, reste attentif aux annonces.",
                "",
                "&6&l❤ Amusez-vous bien !",
                "&7Le but de Re:Craft est de partager des moments geniaux autour de Minecraft modde,",
                "&7dans une ambiance conviviale et respectueuse. Respectez ces regles et tout le monde",
                "&7passera un excellent moment !",
                "",
                "&8Fais defiler jusqu'en bas, puis coche les deux cases pour continuer."));
        return c;
    }

    /**
     * Builds a new RulesContent on each call, so settings changed on this object show up on the
     * next call.
     */
    public RulesContent toContent(boolean alreadyAccepted) {
        RulesContent r = new RulesContent();
        // A null title, checkbox label or body becomes an empty value rather than null.
        r.title = title == null ? "" : title;
        // The body is copied into a new list, so changes made to the returned list leave this
        // config's list as it is.
        r.body = body == null ? new ArrayList<>() : new ArrayList<>(body);
        r.checkbox1 = checkbox1 == null ? "" : checkbox1;
        r.checkbox2 = checkbox2 == null ? "" : checkbox2;
        // A null button label falls back to "OK" instead of an empty string, so the button keeps a
        // visible label.
        r.acceptButton = acceptButton == null ? "OK" : acceptButton;
        r.alreadyAccepted = alreadyAccepted;
        // True only when the config is mandatory and the viewer has not accepted: mandatory true
        // with alreadyAccepted true gives false, and mandatory false gives false whatever the
        // acceptance.
        r.mandatory = mandatory && !alreadyAccepted;
        return r;
    }
}
