/*
 * Defines the general menu: a title, a column count and an ordered list of MenuButton entries,
 * each pairing an ActionType with a value such as a command, a page id or a URL. Through
 * Versioned, configVersion records the schema level the data carries, while currentVersion()
 * reports VERSION. defaults() builds the stock buttons with three helpers. btn() sets the shared
 * fields, and small() and corner() call it and then set one extra flag each.
 */
package fr.evbeno.core.config;

import fr.evbeno.core.menu.ActionType;
import fr.evbeno.core.menu.MenuButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Contenu du menu general "/menu" (theme : menu).
 */
public class MenuConfigFile implements Versioned {

    public static final int VERSION = 2;
    /**
     * Starts at 0, below VERSION = 2, and defaults() does not change it. configVersion() and
     * currentVersion() therefore differ until setConfigVersion is called.
     */
    public int configVersion = 0;
    @Override public int configVersion() { return configVersion; }
    @Override public int currentVersion() { return VERSION; }
    @Override public void setConfigVersion(int v) { this.configVersion = v; }

    public String title = "&8&lMenu Aurora";
    public int columns = 5;
    public List<MenuButton> buttons = new ArrayList<>();

    public static MenuConfigFile defaults() {
        MenuConfigFile c = new MenuConfigFile();
        c.buttons.add(btn("&aSpawn", "minecraft:compass", ActionType.COMMAND, "spawn",
                "&7Retour au hall du serveur."));
        c.buttons.add(btn("&6Boutique", "minecraft:emerald", ActionType.COMMAND, "boutique",
                "&7La boutique du serveur."));
        c.buttons.add(btn("&6Rebox", "minecraft:chest", ActionType.COMMAND, "reboxes",
                "&7Des lootbox pour les chanceux."));
        // PAGE buttons put a page id in value (ranks, seasongoal, profile, leaderboard), not a
        // command.
        c.buttons.add(btn("&bRangs", "minecraft:experience_bottle", ActionType.PAGE, "ranks",
                "&7Progression, Prestige et recompense du jour."));
        // For a URL action, value holds the full address instead of a command name.
        c.buttons.add(btn("&aVoter", "minecraft:diamond", ActionType.URL, "https://aurora.example/vote",
                "&7Voter, et recevoir des recompenses."));
        c.buttons.add(btn("&aFamiliers", "minecraft:creeper_spawn_egg", ActionType.COMMAND, "pet",
                "&7Tes familiers te suivent."));
        c.buttons.add(btn("&dObjectif de saison", "minecraft:filled_map", ActionType.PAGE, "seasongoal",
                "&7La campagne collective du serveur."));
        c.buttons.add(corner("&bProfil", "minecraft:player_head", ActionType.PAGE, "profile",
                "&7Tes statistiques, et tes mods."));
        // Petits boutons.
        c.buttons.add(small("&dCosmetiques", "minecraft:armor_stand", ActionType.COMMAND, "skin",
                "&7Skins, auras et emotes."));
        c.buttons.add(small("&dBingo", "minecraft:map", ActionType.COMMAND, "bingo",
                "&7Le bingo quotidien."));
        c.buttons.add(small("&eBoutique joueur", "minecraft:gold_ingot", ActionType.COMMAND, "shop",
                "&7Acheter et vendre entre joueurs."));
        c.buttons.add(small("&9Serveurs", "minecraft:ender_pearl", ActionType.COMMAND, "serveur",
                "&7Changer de serveur, lobby compris."));
        // A value may contain spaces: "pvp toggle" is stored as one command string that includes
        // its argument.
        c.buttons.add(small("&cPvP", "minecraft:diamond_sword", ActionType.COMMAND, "pvp toggle",
                "&7Active ou coupe ton PvP."));
        c.buttons.add(small("&eClassement", "minecraft:golden_apple", ActionType.PAGE, "leaderboard",
                "&7Les classements du serveur."));
        // HELP, LANGUAGE, RULES and CLOSE buttons take an empty value, because the action type
        // alone selects their behaviour.
        c.buttons.add(small("&cDemander de l'aide", "minecraft:bell", ActionType.HELP, "",
                "&7Alerte le staff connecte."));
        c.buttons.add(small("&bChanger de langue", "minecraft:oak_hanging_sign", ActionType.LANGUAGE, "",
                "&7Interfaces, objets et quetes."));
        c.buttons.add(small("&fReglement", "minecraft:writable_book", ActionType.RULES, "",
                "&7Relire le reglement."));
        c.buttons.add(small("&7Fermer", "minecraft:barrier", ActionType.CLOSE, "",
                "&7Fermer le menu."));
        return c;
    }

    /** Bouton standard. */
    private static MenuButton btn(String label, String icon, ActionType action, String value, String... tips) {
        MenuButton b = new MenuButton();
        b.label = label; b.icon = icon; b.action = action; b.value = value;
        // Tips are copied into an ArrayList because Arrays.asList is fixed-size, so tooltips stay
        // editable after creation.
        b.tooltip = new ArrayList<>(Arrays.asList(tips));
        return b;
    }

    /** Petit bouton. */
    private static MenuButton small(String label, String icon, ActionType action, String value, String... tips) {
        // Each helper sets at most one of the two flags, so no default button is both small and
        // corner.
        MenuButton b = btn(label, icon, action, value, tips);
        b.small = true;
        return b;
    }

    /** Bouton place dans le coin du menu. */
    private static MenuButton corner(String label, String icon, ActionType action, String value, String... tips) {
        MenuButton b = btn(label, icon, action, value, tips);
        b.corner = true;
        return b;
    }
}
