package fr.evbeno.core.skin;

import java.util.List;

/**
 * Une aura : son id, son nom, sa rarete et ses emetteurs.
 */
public record SkinAura(String id, String name, SkinRarity rarity,
                       List<SkinEntry.Emitter> emitters) {
}
