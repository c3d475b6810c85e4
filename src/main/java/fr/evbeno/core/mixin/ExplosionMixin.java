/*
 * Hands each explosion's level and its list of positions to blow to the DETONATE listeners when
 * the explosion starts finalizing.
 */
package fr.evbeno.core.mixin;

import fr.evbeno.core.platform.CoreEvents;

import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Forwards every server-side explosion and the blocks it affects to {@link CoreEvents#DETONATE}.
 */
@Mixin(Explosion.class)
public abstract class ExplosionMixin {

    @Shadow @Final private Level level;

    /**
     * This runs at HEAD, before vanilla processes the list, so listeners see the positions before
     * any block is changed.
     */
    @Inject(method = "finalizeExplosion", at = @At("HEAD"))
    private void recraftcore$detonate(boolean spawnParticles, CallbackInfo ci) {
        // Client levels return here, so listeners only ever receive server levels.
        if (level.isClientSide()) return;
        CoreEvents.DETONATE.invoker().affect(level, ((Explosion) (Object) this).getToBlow());
    }
}
