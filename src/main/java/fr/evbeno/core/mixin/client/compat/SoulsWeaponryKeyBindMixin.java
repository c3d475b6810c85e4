/*
 * Guards ten key handler lambdas in the Souls Weaponry key registry. Each handler first checks for
 * a local player and a connection. If either is missing, its body is skipped and all keys are
 * released.
 */
package fr.evbeno.core.mixin.client.compat;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips the Souls Weaponry keybind handlers while there is no player or no connection, releasing all
 * keys instead.
 */
@Pseudo
@Mixin(targets = "net.soulsweaponry.client.registry.KeyBindRegistry", remap = false)
public abstract class SoulsWeaponryKeyBindMixin {

    /**
     * The names select the compiled lambdas numbered 0 to 9. Each one receives the Minecraft
     * client that the guard reads.
     */
    @Inject(method = {"lambda$initClient$0", "lambda$initClient$1", "lambda$initClient$2", "lambda$initClient$3",
            "lambda$initClient$4", "lambda$initClient$5", "lambda$initClient$6", "lambda$initClient$7",
            "lambda$initClient$8", "lambda$initClient$9"}, at = @At("HEAD"), cancellable = true, remap = false)
    private static void recraftcore$skipOutsideWorld(Minecraft client, CallbackInfo ci) {
        // Both values are checked because either one can be null while the other is set.
        if (client.player == null || client.getConnection() == null) {
            // This releases every key mapping, so no key is left counted as pressed while the
            // handler body does not run.
            KeyMapping.releaseAll();
            ci.cancel();
        }
    }
}
