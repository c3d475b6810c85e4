package fr.evbeno.core.mixin.client;

import fr.evbeno.core.cine.CinePath;
import fr.evbeno.core.client.cine.CineClient;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applies a cinematic path as the camera, client-side only.
 *
 * <p>The override is applied at the very end of {@code Camera.setup}, after the third-person and
 * detached-camera offsets, so the shot gets its position exactly as authored.
 */
@Mixin(value = Camera.class, priority = 2000)
public abstract class CameraMixin {

    @Shadow protected abstract void setPosition(double x, double y, double z);

    @Shadow protected abstract void setRotation(float yaw, float pitch);

    /**
     * At TAIL, so the pose replaces whatever position and rotation setup computed this frame.
     */
    @Inject(method = "setup", at = @At("TAIL"))
    private void recraftcore$filmCamera(BlockGetter level, Entity entity, boolean detached, boolean mirrored,
                                        float partialTick, CallbackInfo ci) {
        // Without an active override, the vanilla camera is left untouched.
        if (!CineClient.overriding()) return;
        // The pose is read without partialTick, so any smoothing between ticks must come from
        // CineClient itself.
        CinePath.Pose pose = CineClient.pose();
        // Both calls overwrite the values set by setup, so the pose wins over entity-based
        // offsets.
        setRotation(pose.yaw(), pose.pitch());
        setPosition(pose.x(), pose.y(), pose.z());
    }
}
