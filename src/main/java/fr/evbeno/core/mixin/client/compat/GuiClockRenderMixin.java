/*
 * Cancels the GuiClock overlay render callback at its start whenever the HUD visibility API
 * reports the clock element hidden. The target is named as a string with remapping off because the
 * class belongs to another mod.
 */
package fr.evbeno.core.mixin.client.compat;

import fr.evbeno.core.api.HudVisibility;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips GuiClock's {@code renderOverlay} hook while the {@code clock} HUD element is hidden.
 */
@Pseudo
@Mixin(targets = "com.natamus.guiclock_common_neoforge.events.GUIEvent", remap = false)
public abstract class GuiClockRenderMixin {

    @Inject(method = "renderOverlay", at = @At("HEAD"), cancellable = true, remap = false)
    private static void recraftcore$hideClock(GuiGraphics graphics, DeltaTracker deltaTracker, CallbackInfo ci) {
        // The check runs on each call, so a visibility change applies from the next render.
        if (HudVisibility.isHidden("clock")) ci.cancel();
    }
}
