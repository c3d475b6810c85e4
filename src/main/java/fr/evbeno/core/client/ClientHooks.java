package fr.evbeno.core.client;

import fr.evbeno.core.client.quest.QuestGuideClient;
import fr.evbeno.core.client.screen.MenuScreen;
import fr.evbeno.core.client.screen.PageScreen;
import fr.evbeno.core.client.screen.RulesScreen;
import fr.evbeno.core.menu.MenuButton;
import fr.evbeno.core.network.OpenMenuS2C;
import fr.evbeno.core.network.OpenRulesS2C;
import fr.evbeno.core.network.QuestGuideS2C;
import fr.evbeno.core.network.RefreshPageS2C;
import fr.evbeno.core.network.ShowPageS2C;
import fr.evbeno.core.network.WorldChoice;

import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * Reçoit les packets S2C et ouvre le bon écran. Mémorise le DERNIER menu reçu
 * pour pouvoir le rouvrir sans repasser par le serveur.
 */
public final class ClientHooks {

    private ClientHooks() {}

    /**
     * This is a copy of the last menu received. menuButtons stays null until the first
     * OpenMenuS2C, and hasMenu() reads that null as "no menu yet".
     */
    private static String menuTitle = "";
    private static int menuColumns = 5;
    private static List<MenuButton> menuButtons = null;
    private static int menuAccent = RcGui.ACCENT;

    public static void openMenu(OpenMenuS2C msg) {
        menuTitle = msg.title;
        menuColumns = msg.columns;
        menuButtons = msg.buttons;
        menuAccent = msg.accent;
        // Racine fraîche : l'historique des pages repart d'ici.
        ClientNav.openRoot(new MenuScreen(msg.title, msg.columns, msg.buttons, msg.accent));
    }

    /** Oublie le menu recu : un autre serveur enverra le sien. */
    public static void forgetMenu() {
        menuButtons = null;
    }

    public static boolean hasMenu() {
        return menuButtons != null;
    }

    /**
     * Réouvre le dernier menu SANS repasser par le serveur. Si le menu n'a jamais été reçu
     * dans la session, demande /menu au serveur — le paquet reviendra et ouvrira le menu.
     */
    public static void reopenMenu() {
        Minecraft mc = Minecraft.getInstance();
        if (menuButtons != null) {
            // The cached menu reopens as a root, so any page history is discarded.
            ClientNav.openRoot(new MenuScreen(menuTitle, menuColumns, menuButtons, menuAccent));
        } else if (mc.player != null) {
            ClientNav.clear();
            mc.setScreen(null);                  // ferme l'écran AVANT la réponse serveur
            mc.player.connection.sendCommand("menu");
        } else {
            // Without a player no command can be sent, so the screen is only closed.
            mc.setScreen(null);
        }
    }

    public static void showPage(ShowPageS2C msg) {
        ClientNav.open(new PageScreen(msg.page));
    }

    /** Remplace la page ouverte sur place, sans nouvelle etape dans l'historique. */
    public static void refreshPage(RefreshPageS2C msg) {
        Minecraft.getInstance().setScreen(new PageScreen(msg.page));
    }

    public static void openRules(OpenRulesS2C msg) {
        ClientNav.open(new RulesScreen(msg.content));
    }

    public static void questGuide(QuestGuideS2C msg) {
        QuestGuideClient.receive(msg);
    }

    /** The worlds last offered by the server, for the worlds screen (resources, building). */
    private static List<WorldChoice> worldsResources = List.of();
    private static List<WorldChoice> worldsBuilding = List.of();

    public static void worlds(List<WorldChoice> resources, List<WorldChoice> building) {
        worldsResources = resources;
        worldsBuilding = building;
    }

    public static List<WorldChoice> worldsResources() {
        return worldsResources;
    }

    public static List<WorldChoice> worldsBuilding() {
        return worldsBuilding;
    }
}
