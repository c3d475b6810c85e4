/*
 * Replaces the render of both loading screen types with a full-screen black fill while the
 * cinematic client asks to hide loading. Otherwise vanilla rendering runs unchanged.
 */
package fr.evbeno.core.mixin.client;

import fr.evbeno.core.client.cine.CineClient;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ProgressScreen;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Makes loading screens opaque black while {@link CineClient#hidesLoading()} is set, instead of letting
 * the previous frame show through.
 */
@Mixin({ReceivingLevelScreen.class, ProgressScreen.class})
public abstract class LoadingScreenBlackMixin {

    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void recraftcore$black(GuiGraphics g, int mouseX, int mouseY,
                                   float partialTick, CallbackInfo ci) {
        if (!CineClient.hidesLoading()) return;
        // The fill spans from 0,0 to the scaled GUI width and height. 0xFF000000 is black with
        // full alpha, so nothing behind it shows.
        g.fill(0, 0, g.guiWidth(), g.guiHeight(), 0xFF000000);
        // Cancelling skips the screen's own render, so its background and text are never drawn
        // over the black.
        ci.cancel();
    }
}
