package fr.evbeno.core.client.rebox;

import software.bernie.geckolib.renderer.GeoObjectRenderer;

/**
 * Renderer for {@link ReboxProp}, with the {@link ReboxGlowLayer} on top. {@link #getInstanceId} pins
 * every prop to one instance id.
 */
public final class ReboxObjectRenderer extends GeoObjectRenderer<ReboxProp> {

    public ReboxObjectRenderer() {
        super(new ReboxModel());
        addRenderLayer(new ReboxGlowLayer(this));
    }

    @Override
    public long getInstanceId(ReboxProp animatable) {
        // Every prop reports instance id 1, so all props share one animation-state entry.
        return 1;
    }
}
