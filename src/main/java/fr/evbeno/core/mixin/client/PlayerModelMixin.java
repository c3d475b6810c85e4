package fr.evbeno.core.mixin.client;

import fr.evbeno.core.client.emote.EmotePose;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Poses a player's model from the emote it plays, client-side only.
 *
 * <p>At the end of {@code PlayerModel.setupAnim}, once the game has posed the limbs and synced the
 * overlay layers, so the emote's keyframes replace that pose for this frame.
 */
@Mixin(PlayerModel.class)
public abstract class PlayerModelMixin {

    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void recraftcore$emotePose(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                                       float netHeadYaw, float headPitch, CallbackInfo ci) {
        if (entity instanceof Player player) {
            EmotePose.apply((PlayerModel<?>) (Object) this, player);
        }
    }
}
