// Stand-in for the GUI Clock mod (by Serilum, its NeoForge 1.21.1 build): the overlay hook that draws
// the game's time of day at the top right of the HUD, called after each GUI render. Only the member
// the mod's mixin targets.
package com.natamus.guiclock_common_neoforge.events;

import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public class GUIEvent {

    public static void renderOverlay(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.options.hideGui) return;
        // Day time 0 is six in the morning; 1000 ticks make an hour.
        long minutes = (mc.level.getDayTime() + 6000L) % 24000L * 60L / 1000L;
        String time = String.format(Locale.ROOT, "%02d:%02d", minutes / 60, minutes % 60);
        guiGraphics.drawString(mc.font, time, guiGraphics.guiWidth() - mc.font.width(time) - 5, 5, 0xFFFFFF);
    }
}
