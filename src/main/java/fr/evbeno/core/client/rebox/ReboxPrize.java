package fr.evbeno.core.client.rebox;

import fr.evbeno.core.skin.AuraRegistry;
import fr.evbeno.core.skin.SkinAura;
import fr.evbeno.core.skin.SkinEntry;
import fr.evbeno.core.skin.SkinRarity;
import fr.evbeno.core.skin.SkinRegistry;

/**
 * One card of the rebox reel: a skin piece or an aura, with the name and rarity shown on it.
 * Exactly one of {@link #skin} and {@link #aura} is set.
 */
public record ReboxPrize(String id, String display, SkinRarity rarity, SkinEntry skin, SkinAura aura) {

    /** The prize for an id (skins first, then auras), or {@code null} when the client knows neither. */
    public static ReboxPrize of(String id) {
        if (id == null) return null;
        SkinEntry skin = SkinRegistry.byId(id);
        if (skin != null) {
            return new ReboxPrize(id, pretty(id), skin.rarity(), skin, null);
        }
        SkinAura aura = AuraRegistry.byId(id);
        if (aura != null) {
            String name = aura.name() == null || aura.name().isBlank() ? pretty(id) : aura.name();
            return new ReboxPrize(id, name, aura.rarity(), null, aura);
        }
        return null;
    }

    public boolean isAura() {
        return aura != null;
    }

    /** Same naming as the skin grid: the id with its first letter upper-cased. */
    private static String pretty(String id) {
        if (id.isEmpty()) return "?";
        return Character.toUpperCase(id.charAt(0)) + id.substring(1);
    }
}
