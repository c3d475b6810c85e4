/*
 * Provides a per-screen click veto event, created lazily on first request and dropped by
 * ScreenEvents.clear when the screen closes.
 */
package fr.evbeno.core.client.platform;

import fr.evbeno.core.platform.Event;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.gui.screens.Screen;

public final class ScreenMouseEvents {

    private ScreenMouseEvents() {}

    @FunctionalInterface
    public interface AllowMouseClick {
        boolean allowMouseClick(Screen screen, double mouseX, double mouseY, int button);
    }

    static final Map<Screen, Event<AllowMouseClick>> CLICK = new WeakHashMap<>();

    public static Event<AllowMouseClick> allowMouseClick(Screen screen) {
        return CLICK.computeIfAbsent(screen, s ->
                Event.createArrayBacked(AllowMouseClick.class, ls -> (sc, x, y, b) -> {
                    // Stops at the first listener that returns false, so later listeners are not
                    // called. With no listeners, the result is true and the click goes through.
                    for (AllowMouseClick l : ls)
                        if (!l.allowMouseClick(sc, x, y, b)) return false;
                    return true;
                })
        );
    }
}
