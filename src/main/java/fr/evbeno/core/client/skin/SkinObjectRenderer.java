package fr.evbeno.core.client.skin;

import software.bernie.geckolib.renderer.GeoObjectRenderer;

/**
 * Renderer GeckoLib des cosmetiques.
 * Ajout de la couche SkinGlowLayer pour l'emission et de SkinMembraneLayer pour les voiles.
 */
public final class SkinObjectRenderer extends GeoObjectRenderer<WornSkin> {

    public SkinObjectRenderer() {
        super(new SkinModel());
        addRenderLayer(new SkinGlowLayer(this));
        addRenderLayer(new SkinMembraneLayer(this));
    }

    @Override
    public long getInstanceId(WornSkin animatable) {
        // Each worn cosmetic supplies its own id, so GeckoLib keeps separate animation state per
        // instance.
        return animatable.instanceId();
    }
}
