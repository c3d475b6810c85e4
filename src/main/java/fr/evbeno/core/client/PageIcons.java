package fr.evbeno.core.client;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Registre d'icônes pour les pages d'aide, identifiées par un préfixe ("préfixe:identifiant").
 * Les préfixes propres à un autre mod s'enregistrent depuis cet autre mod via
 * register(prefix, provider). Un provider qui échoue ne fait jamais planter le rendu.
 */
public final class PageIcons {

    private PageIcons() {}

    /** Fournit un rendu d'icône pour un type de préfixe. Renvoie vrai si l'icône a été dessinée. */
    public interface Provider {
        boolean render(GuiGraphics g, int centerX, int feetY, int size, String id);
    }

    /**
     * Keyed by the prefix without the colon. A later register() with the same prefix, "pet"
     * included, replaces the earlier provider.
     */
    private static final Map<String, Provider> PROVIDERS = new HashMap<>();

    static {
        // "pet:" → rendu d'un pet de EvbenoPets (réflexion ; no-op si EvbenoPets absent).
        PROVIDERS.put("pet", PageIcons::renderPet);
    }

    /** Enregistre un fournisseur (appelé côté client par un autre mod, ou par EvbenoCore lui-même). */
    public static void register(String prefix, Provider provider) {
        if (prefix != null && !prefix.isEmpty() && provider != null) PROVIDERS.put(prefix, provider);
    }

    /**
     * Essaie de rendre l'icône représentée par [spec] ("préfixe:id"). @return vrai si elle a été
     * dessinée (à l'appelant, sinon, de dessiner le repli). Toute erreur d'un provider donne faux.
     */
    public static boolean render(GuiGraphics g, String spec, int centerX, int feetY, int size) {
        if (spec == null || spec.isEmpty()) return false;
        int cut = spec.indexOf(':');
        // cut <= 0 rejects both a missing colon and an empty prefix. The split is at the first
        // colon: "pet:cat:shiny" gives prefix "pet" and id "cat:shiny".
        if (cut <= 0) return false;
        Provider provider = PROVIDERS.get(spec.substring(0, cut));
        if (provider == null) return false;
        try {
            return provider.render(g, centerX, feetY, size, spec.substring(cut + 1));
        } catch (Throwable t) {
            return false; // écran d'aide jamais planté par un provider
        }
    }

    // --- Provider "pet:" — délègue au rendu de EvbenoPets, par RÉFLEXION (EvbenoCore ne dépend
    //     donc pas de EvbenoPets à la compilation). ---
    private static Method petRender;
    private static boolean petLookedUp;

    private static boolean renderPet(GuiGraphics g, int centerX, int feetY, int size, String arg) {
        Method m = petRenderMethod();
        if (m == null) return false;
        // arg = l'id du pet, suffixé optionnellement ":shiny" pour une variante shiny.
        boolean shiny = arg.endsWith(":shiny");
        // "cat:shiny" gives id "cat" with shiny true. Any other argument is passed whole.
        String id = shiny ? arg.substring(0, arg.length() - ":shiny".length()) : arg;
        try {
            // The arguments must follow, in count, order and types, the nine-parameter signature
            // looked up in petRenderMethod(). The target is null, so the method has to be static.
            m.invoke(null, g, centerX, feetY, size, id, "", shiny, 2, 100);
            return true;
        } catch (Throwable t) {
            return false; // EvbenoPets HS ou signature changée : pas d'icône, jamais de crash
        }
    }

    private static Method petRenderMethod() {
        // The lookup runs once. A missing class or method is remembered as null, so later calls
        // return false without retrying.
        if (petLookedUp) return petRender;
        petLookedUp = true;
        try {
            Class<?> c = Class.forName("com.evbeno.recraftpets.client.PetIconRenderer");
            // getMethod only finds public methods, so a non-public render leaves petRender null.
            petRender = c.getMethod("render", GuiGraphics.class, int.class, int.class, int.class,
                    String.class, String.class, boolean.class, int.class, int.class);
        } catch (Throwable t) {
            petRender = null;
        }
        return petRender;
    }
}
