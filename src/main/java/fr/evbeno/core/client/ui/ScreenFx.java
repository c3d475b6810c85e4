package fr.evbeno.core.client.ui;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.evbeno.core.client.ClientNav;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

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
        NeoForge.EVENT_BUS.addListener(ScreenFx::afterInit);
        NeoForge.EVENT_BUS.addListener(ScreenFx::beforeRender);
        NeoForge.EVENT_BUS.addListener(ScreenFx::afterRender);
    }

    private static void afterInit(ScreenEvent.Init.Post event) {
        Screen screen = event.getScreen();
        if (!(screen instanceof ClientNav.Step)) {
            return;
        }
        // A screen that re-inits keeps its original start time, so it does
        // not arrive again.
        if (screen != current) {
            current = screen;
            openedAt = Util.getMillis();
        }
    }

    private static void beforeRender(ScreenEvent.Render.Pre event) {
        if (event.getScreen() instanceof ClientNav.Step) begin(event.getGuiGraphics());
    }

    private static void afterRender(ScreenEvent.Render.Post event) {
        if (event.getScreen() instanceof ClientNav.Step) end(event.getGuiGraphics());
    }

    /** 0..1 across the arrival. */
    public static float progress() {
        // 100 ms after opening gives 0.5. Before any screen opens, openedAt is 0, so this reads 1.
        return Math.min(1f, (Util.getMillis() - openedAt) / (float) DURATION_MS);
    }

    private static void begin(GuiGraphics g) {
        float p = progress();
        // Past the arrival nothing is pushed, and end() then does nothing.
        if (p >= 1f) {
            return;
        }
        float e = Motion.easeOutCubic(p);
        g.pose().pushPose();
        g.pose().translate(0, (1f - e) * RISE, 0);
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
        g.flush();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        g.pose().popPose();
    }
}
