package fr.evbeno.core.client;

import fr.evbeno.core.client.lang.LanguageToggle;
import fr.evbeno.core.client.screen.HelpScreen;
import fr.evbeno.core.client.screen.LanguageScreen;
import fr.evbeno.core.client.screen.RankTiersScreen;
import fr.evbeno.core.client.screen.WorldsScreen;
import fr.evbeno.core.menu.ActionType;
import fr.evbeno.core.network.ClaimDailyC2S;
import fr.evbeno.core.network.EquipCosmeticC2S;
import fr.evbeno.core.network.Net;
import fr.evbeno.core.network.OpenPageC2S;
import fr.evbeno.core.network.PrestigeC2S;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;

/**
 * Exécute côté client les actions portées par les boutons du menu et des pages d'aide.
 */
public final class ClientActions {

    private ClientActions() {}

    /**
     * Does nothing without a local player. COMMAND, PAGE and URL ignore null or blank values,
     * while EQUIP_COSMETIC only skips null. Actions not listed fall to the empty default.
     */
    public static void run(Screen source, ActionType action, String value) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        
        switch (action) {
            case COMMAND -> {
                // Fermer le menu AVANT d'envoyer la commande : un setScreen(null) tardif écraserait
                // un écran que la commande viendrait d'ouvrir.
                mc.setScreen(null);
                if (value != null && !value.isBlank()) {
                    // A leading slash is stripped, so "/spawn" and "spawn" send the same command.
                    mc.player.connection.sendCommand(value.startsWith("/") ? value.substring(1) : value);
                }
            }
            case URL -> openUrl(source, value);
            case PAGE -> {
                // On demande au serveur d'ouvrir cette page.
                if (value != null && !value.isBlank()) {
                    Net.toServer(new OpenPageC2S(value));
                }
            }
            case HELP -> ClientNav.open(new HelpScreen());
            case CLAIM_DAILY -> Net.toServer(new ClaimDailyC2S());

            case RULES -> mc.player.connection.sendCommand("reglement");
            case PRESTIGE -> Net.toServer(new PrestigeC2S());

            case EQUIP_COSMETIC -> {
                if (value != null) Net.toServer(new EquipCosmeticC2S(value));
            }

            // --- Langue des textes : le bouton bascule la langue (LANG_ITEM ferme d'abord l'écran) ---
            case LANG_ITEM -> {
                // The screen is closed before the chat notice. LANG_QUEST, by contrast, leaves the
                // current screen open.
                mc.setScreen(null);
                LanguageToggle.tell(LanguageToggle.cycleItem());
            }
            case LANG_QUEST -> LanguageToggle.tell(LanguageToggle.cycleQuest());

            // Choix de la langue des textes.
            case LANGUAGE -> ClientNav.open(new LanguageScreen());
            case RANK_TIERS -> RankTiersScreen.open();
            case WORLDS -> ClientNav.open(new WorldsScreen());
            case CLOSE -> mc.setScreen(null);
            default -> {}
        }
    }

    /** Ouvre un lien dans le navigateur après confirmation (garde anti-clic accidentel). */
    private static void openUrl(Screen source, String url) {
        Minecraft mc = Minecraft.getInstance();
        if (url == null || url.isBlank()) return;
        // Either answer returns to the screen that asked, so cancelling the link keeps the player
        // in the menu.
        ConfirmLinkScreen confirm = new ConfirmLinkScreen(ok -> {
            if (ok) Util.getPlatform().openUri(url);
            mc.setScreen(source);
        }, url, true);
        mc.setScreen(confirm);
    }
}
