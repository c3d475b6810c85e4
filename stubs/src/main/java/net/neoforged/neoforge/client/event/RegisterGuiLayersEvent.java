// Stand-in for NeoForge's RegisterGuiLayersEvent: mod-bus event placing mod HUD layers among the vanilla ones.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {

    /** One named layer; vanilla layers have a null layer (the host draws those itself). */
    public record Entry(ResourceLocation id, LayeredDraw.Layer layer) {}

    private final List<Entry> layers = new ArrayList<>();

    /** Starts with the vanilla layers, bottom to top. */
    public RegisterGuiLayersEvent() {
        for (ResourceLocation id : VanillaGuiLayers.ORDER) {
            layers.add(new Entry(id, null));
        }
    }

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        insert(layers.size(), id, layer);
    }

    public void registerBelow(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        insert(indexOf(other), id, layer);
    }

    /** Host: every layer, bottom (drawn first) to top. */
    public List<Entry> getLayers() {
        return layers;
    }

    private int indexOf(ResourceLocation id) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).id().equals(id)) {
                return i;
            }
        }
        throw new IllegalArgumentException("Layer " + id + " is not registered");
    }

    private void insert(int index, ResourceLocation id, LayeredDraw.Layer layer) {
        for (Entry e : layers) {
            if (e.id().equals(id)) {
                throw new IllegalArgumentException("Layer " + id + " is already registered");
            }
        }
        layers.add(index, new Entry(id, layer));
    }
}
