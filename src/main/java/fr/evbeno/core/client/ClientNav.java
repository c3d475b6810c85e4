package fr.evbeno.core.client;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * Navigation client entre les écrans du menu : chaque écran "étape" (pages, sous-menus, confirmations)
 * mémorise l'écran qui l'a ouvert, pour que la flèche de retour revienne au vrai écran précédent. On
 * n'ouvre que par ClientNav.open (les étapes implémentent l'interface marqueur Step). L'ouverture du
 * menu principal réinitialise l'historique.
 */
public final class ClientNav {

    private ClientNav() {}

    /**
     * The head holds the most recently left screen. The size never exceeds MAX_DEPTH after open().
     */
    private static final Deque<Screen> stack = new ArrayDeque<>();

    // Plafond de sécurité : empêche une boucle d'écrans (A → B → A → B…) de faire croître l'historique
    // sans fin.
    private static final int MAX_DEPTH = 12;

    /** Marqueur : écran atteint depuis un autre écran, dont la flèche revient en arrière. */
    public interface Step {}

    /** Ouvre un écran. Si l'écran courant est une étape, il devient le retour de [next] (si différent). */
    public static void open(Screen next) {
        Minecraft mc = Minecraft.getInstance();
        Screen from = mc.screen;
        // Only Step screens are remembered. Skipping the case where from is next keeps back() from
        // reopening the screen already shown.
        if (from instanceof Step && from != next) {
            stack.push(from);
            // Garde-fou vs boucles : on borne la pile en écartant d'abord les entrées les plus vieilles.
            while (stack.size() > MAX_DEPTH) stack.removeLast();
        }
        mc.setScreen(next);
    }

    /** Ouvre un écran de RACINE : repart d'un historique vide (menu principal). */
    public static void openRoot(Screen root) {
        stack.clear();
        Minecraft.getInstance().setScreen(root);
    }

    /** Vrai si un retour est possible (un écran atteint depuis un autre est mémorisé). */
    public static boolean canGoBack() { return !stack.isEmpty(); }

    /** Retour à l'écran précédent. @return vrai si un retour a eu lieu, faux si rien à dépiler. */
    public static boolean back() {
        // poll takes the head, the latest pushed screen, and returns null on an empty stack.
        Screen prev = stack.poll();
        if (prev == null) return false;
        Minecraft.getInstance().setScreen(prev);
        return true;
    }

    /** Retour si possible, sinon fermeture de tout (cas d'une page ouverte directement). */
    public static void backOrClose() {
        // When there is nothing to go back to, the screen is closed instead of staying open.
        if (back()) return;
        stack.clear();
        Minecraft.getInstance().setScreen(null);
    }

    /** Vide l'historique. */
    public static void clear() { stack.clear(); }
}
