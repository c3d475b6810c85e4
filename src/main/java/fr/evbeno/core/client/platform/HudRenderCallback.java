/*
 * A HUD callback fired by ClientBridge after the GUI renders, with the graphics and partial tick.
 * Each listener is called in order.
 */
package fr.evbeno.core.client.platform;

import fr.evbeno.core.platform.Event;

import net.minecraft.client.gui.GuiGraphics;

@FunctionalInterface
public interface HudRenderCallback {

    void onHudRender(GuiGraphics graphics, float tickDelta);

    Event<HudRenderCallback> EVENT =
            Event.createArrayBacked(HudRenderCallback.class, ls -> (g, d) -> {
                for (HudRenderCallback l : ls) l.onHudRender(g, d);
            });
}
