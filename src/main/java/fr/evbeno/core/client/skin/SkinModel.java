/*
 * Points GeckoLib at the geometry, texture and animation of the cosmetic's SkinEntry. With no
 * entry, model and texture are null, and animation falls back to a fixed empty file, which is also
 * used for entries that are not animated.
 */
package fr.evbeno.core.client.skin;

import fr.evbeno.core.skin.SkinEntry;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Modele GeckoLib d'un cosmetique. La geometrie, la texture et l'animation sont tirees du manifeste.
 *
 * On renvoie l'animation {@code _empty} pour un accessoire statique.
 */
public final class SkinModel extends GeoModel<WornSkin> {

    private static final ResourceLocation EMPTY_ANIM = ResourceLocation.fromNamespaceAndPath(
            "recraftcore", "animations/skin/_empty.animation.json");

    @Override
    public ResourceLocation getModelResource(WornSkin animatable) {
        SkinEntry e = animatable.entry();
        return e != null ? e.model() : null;
    }

    @Override
    public ResourceLocation getTextureResource(WornSkin animatable) {
        SkinEntry e = animatable.entry();
        return e != null ? e.texture() : null;
    }

    @Override
    public ResourceLocation getAnimationResource(WornSkin animatable) {
        SkinEntry e = animatable.entry();
        if (e != null && e.animated()) {
            // The id picks the file and the namespace is always recraftcore: id "cape" gives
            // recraftcore:animations/skin/cape.animation.json.
            return ResourceLocation.fromNamespaceAndPath("recraftcore",
                    "animations/skin/" + e.id() + ".animation.json");
        }
        return EMPTY_ANIM;
    }
}
