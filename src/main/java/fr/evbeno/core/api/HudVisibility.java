package fr.evbeno.core.api;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Liste des HUD a masquer. Les mods HUD consultent {@link #isHidden} pour
 * savoir s'ils doivent s'effacer. Les ids sont ranges en minuscules.
 */
public final class HudVisibility {

    /** Pastille d'heure. */
    public static final String CLOCK = "clock";
    /** Pastille de saison. */
    public static final String SEASON = "season";
    /** Minimaps. */
    public static final String MINIMAP = "minimap";

    /** Id de la minimap de reliefmap, alias de {@link #MINIMAP}. */
    public static final String RELIEFMAP_MINIMAP = "reliefmap:minimap";

    /**
     * Sets are always swapped whole and never changed in place, so a reader sees either the old
     * set or the new one, never a half-built one.
     */
    private static volatile Set<String> hidden = Set.of();

    private HudVisibility() {
    }

    /** Un HUD doit-il s'effacer tout de suite ? */
    public static boolean isHidden(String element) {
        // Lookup is lower-cased with Locale.ROOT, so "Clock" matches "clock". A null id is never
        // hidden.
        return element != null && hidden.contains(element.toLowerCase(Locale.ROOT));
    }

    /** Ensemble courant, deja en minuscules et non modifiable. */
    public static Set<String> hidden() {
        return hidden;
    }

    /** Remplace l'ensemble : un element absent est reaffiche par son mod. */
    public static void set(Collection<String> elements) {
        // Null and blank entries are skipped, and an empty collection shows everything again. For
        // example, ["Minimap "] hides both "minimap" and "reliefmap:minimap".
        Set<String> next = new HashSet<>();
        for (String element : elements) {
            if (element == null || element.isBlank()) {
                continue;
            }
            String wanted = element.trim().toLowerCase(Locale.ROOT);
            next.add(wanted);
            // Les deux ids de minimap se masquent ensemble.
            if (MINIMAP.equals(wanted)) {
                next.add(RELIEFMAP_MINIMAP);
            }
            if (RELIEFMAP_MINIMAP.equals(wanted)) {
                next.add(MINIMAP);
            }
        }
        // The copy makes the published set unmodifiable.
        hidden = Set.copyOf(next);
    }

    public static void clear() {
        hidden = Set.of();
    }
}
