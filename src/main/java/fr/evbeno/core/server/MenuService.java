package fr.evbeno.core.server;

import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.MenuConfigFile;
import fr.evbeno.core.config.NewsConfigFile;
import fr.evbeno.core.data.PlayerFlagsData;
import fr.evbeno.core.data.PlayerProgress;
import fr.evbeno.core.data.ProgressionStore;
import fr.evbeno.core.menu.ActionType;
import fr.evbeno.core.menu.MenuButton;
import fr.evbeno.core.menu.RulesContent;
import fr.evbeno.core.network.Net;
import fr.evbeno.core.network.OpenMenuS2C;
import fr.evbeno.core.network.OpenRulesS2C;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;

/**
 * Ouverture du menu, ordonnancement (favoris d'abord), bascule d'un favori et ouverture des règles.
 */
public final class MenuService {

    private MenuService() {
    }

    /** Ouvre le menu pour un joueur (après application de l'ordre des favoris). */
    public static void openMenu(ServerPlayer player) {
        UsageStats.inc("menu.open");
        MenuConfigFile cfg = ConfigManager.menu();
        PlayerProgress pr = ProgressionStore.get(player.getUUID());
        // Teinte d'accent du menu selon le cosmétique équipé.
        int accent = CosmeticsService.menuAccent(pr);
        // A column count of zero or less in the config is sent as a single column.
        Net.toClient(player, new OpenMenuS2C(cfg.title, Math.max(1, cfg.columns), orderedButtons(cfg, pr), accent));
        // Étape « lecture du menu » (objectif onboarding).
        OnboardingService.event(player, "MENU_OPENED");
    }

    /** Copie des boutons avec marquage favori et mise des favoris en tête. */
    private static List<MenuButton> orderedButtons(MenuConfigFile cfg, PlayerProgress pr) {
        // The favorites are copied into a set only for lookups. Favorites keep the config order,
        // not the order in which they were added.
        Set<String> favs = new HashSet<>(pr.favorites);
        List<MenuButton> favList = new ArrayList<>();
        List<MenuButton> rest = new ArrayList<>();
        for (MenuButton b : cfg.buttons) {
            if (!worthShowing(b)) continue;
            // Each button is copied so that setting the favorite flag never touches the button
            // objects held by the config.
            MenuButton copy = b.copy();
            // A button that cannot be a favorite stays in the normal group even if its key is in
            // the player's favorites.
            copy.favorite = copy.favoritable() && favs.contains(b.key());
            (copy.favorite ? favList : rest).add(copy);
        }
        // Favorites come first, and each group keeps config order. For example, config A,B,C with
        // C as a favorite gives C,A,B.
        List<MenuButton> ordered = new ArrayList<>(favList.size() + rest.size());
        ordered.addAll(favList);
        ordered.addAll(rest);
        return ordered;
    }

    /**
     * Le bouton de la page « news » n'est affiché que s'il y a des actualités à lire ;
     * les autres boutons sont toujours affichés.
     */
    private static boolean worthShowing(MenuButton b) {
        if (b.action != ActionType.PAGE) return true;
        if (!"news".equals(b.value)) return true;
        NewsConfigFile news = ConfigManager.news();
        // A null or empty news list hides the news page button.
        return news.entries != null && !news.entries.isEmpty();
    }

    /** Bascule un favori puis renvoie le menu. */
    public static void toggleFavorite(ServerPlayer player, String key) {
        // Clé nulle ou vide : rien à faire.
        if (key == null || key.isEmpty()) return;
        PlayerProgress pr = ProgressionStore.get(player.getUUID());
        // remove returns false when the key is absent, so one call either adds or removes the key.
        if (!pr.favorites.remove(key)) pr.favorites.add(key);
        ProgressionStore.markDirty();
        // Réenvoie le menu pour rerendre l'ordre.
        openMenu(player);
    }

    /** Envoie l'écran des règles au client. */
    public static void openRules(ServerPlayer player, boolean forceReopen) {
        boolean accepted = PlayerFlagsData.get(player.server).hasAccepted(player.getUUID());
        // Forcing a reopen passes the same flag as an accepted player would.
        RulesContent content = ConfigManager.rules().toContent(accepted || forceReopen);
        Net.toClient(player, new OpenRulesS2C(content));
    }

    /** {@code true} si les règles s'affichent à la première connexion et que le joueur ne les a pas encore acceptées. */
    public static boolean needsRules(ServerPlayer player) {
        // When showOnFirstJoin is off, this is false whether or not the player has accepted.
        return ConfigManager.rules().showOnFirstJoin
                && !PlayerFlagsData.get(player.server).hasAccepted(player.getUUID());
    }
}
