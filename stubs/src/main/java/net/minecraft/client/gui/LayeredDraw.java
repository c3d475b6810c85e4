// Stand-in for the game's LayeredDraw: HUD layers drawn one after the other (a nested set only when
// its condition holds).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.DeltaTracker;

public class LayeredDraw {
    private final List<Layer> layers = new ArrayList<>();

    public LayeredDraw add(Layer layer) {
        layers.add(layer);
        return this;
    }

    public LayeredDraw add(LayeredDraw child, BooleanSupplier condition) {
        return add((guiGraphics, deltaTracker) -> {
            if (condition.getAsBoolean()) child.render(guiGraphics, deltaTracker);
        });
    }

    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        for (Layer layer : layers) layer.render(guiGraphics, deltaTracker);
    }

    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker);
    }
}
