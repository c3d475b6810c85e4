package fr.evbeno.core.client.ui;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.evbeno.core.client.ClientNav;
import fr.evbeno.core.client.platform.ScreenEvents;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

/**
 * The arrival of a screen: a short rise and a fade in over a fifth of a
 * second, for screens that are {@link ClientNav.Step}s.
 */
public final class ScreenFx {

    private static final long DURATION_MS = 200L;
    private static final float RISE = 8f;

    /**
     * Only one screen is tracked. Opening another restarts the arrival.
     */
    private static Screen current;
    private static long openedAt;
    private static boolean pushed;

    private ScreenFx() {
    }

    public static void register() {
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            if (!(screen instanceof ClientNav.Step)) {
                return;
            }
            // A screen that re-inits keeps its original start time, so it does
            // not arrive again.
            if (screen != current) {
                current = screen;
                openedAt = Util.m_137550_();
            }
            ScreenEvents.beforeRender(screen).register((s, g, mouseX, mouseY, delta) -> begin(g));
            ScreenEvents.afterRender(screen).register((s, g, mouseX, mouseY, delta) -> end(g));
        });
    }

    /** 0..1 across the arrival. */
    public static float progress() {
        // 100 ms after opening gives 0.5. Before any screen opens, openedAt is 0, so this reads 1.
        return Math.min(1f, (Util.m_137550_() - openedAt) / (float) DURATION_MS);
    }

    private static void begin(GuiGraphics g) {
        float p = progress();
        // Past the arrival nothing is pushed, and end() then does nothing.
        if (p >= 1f) {
            return;
        }
        float e = Motion.easeOutCubic(p);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, (1f - e) * RISE, 0);
        // The fade is a shader colour, reset in end().
        RenderSystem.setShaderColor(1f, 1f, 1f, Math.max(0.15f, e));
        pushed = true;
    }

    private static void end(GuiGraphics g) {
        // end() only undoes what begin() did in the same frame.
        if (!pushed) {
            return;
        }
        pushed = false;
        g.m_280262_();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        g.m_280168_().m_85849_();
    }
}
