/*
 * Provides screen events. AFTER_INIT is one global event, while before-render and after-render
 * events exist per screen. They are created lazily and held in weak maps keyed by the screen.
 * ClientBridge reads the maps on each render, and clear runs on close, which also drops the
 * screen's click event.
 */
package fr.evbeno.core.client.platform;

import fr.evbeno.core.platform.Event;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenEvents {

    private ScreenEvents() {}

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface Render {
        void render(Screen screen, GuiGraphics graphics, int mouseX, int mouseY, float tickDelta);
    }

    public static final Event<AfterInit> AFTER_INIT =
            Event.createArrayBacked(AfterInit.class, ls -> (mc, s, w, h) -> {
                for (AfterInit l : ls) l.afterInit(mc, s, w, h);
            });

    /**
     * Because the maps are weak, an entry also goes away once its screen is no longer reachable.
     */
    static final Map<Screen, Event<Render>> BEFORE = new WeakHashMap<>();
    static final Map<Screen, Event<Render>> AFTER  = new WeakHashMap<>();

    private static Event<Render> newRenderEvent() {
        return Event.createArrayBacked(Render.class, ls -> (s, g, x, y, d) -> {
            for (Render l : ls) l.render(s, g, x, y, d);
        });
    }

    /**
     * Returns the same event for a screen until it closes. A screen shown again after Closing gets
     * a fresh event, so its listeners must be added again, for instance from AFTER_INIT.
     */
    public static Event<Render> beforeRender(Screen screen) {
        return BEFORE.computeIfAbsent(screen, s -> newRenderEvent());
    }

    public static Event<Render> afterRender(Screen screen) {
        return AFTER.computeIfAbsent(screen, s -> newRenderEvent());
    }

    static void clear(Screen screen) {
        BEFORE.remove(screen);
        AFTER.remove(screen);
        ScreenMouseEvents.CLICK.remove(screen);
    }
}
