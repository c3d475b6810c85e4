package fr.evbeno.core.mixin;

import fr.evbeno.core.data.GradeStore;
import fr.evbeno.core.server.TeleportService;
import fr.evbeno.core.tutorial.TutorialService;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.RelativeMovement;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Records the departure point as the player's back location only when the move actually changes the
 * player's place in the world: switching dimension, or jumping beyond a short same-dimension distance.
 */
@Mixin(ServerPlayer.class)
public abstract class ServerPlayerTeleportMixin {

    /** Squared distance under which a same-dimension move is not recorded. */
    private static final double MIN_DIST_SQR = 4.0;

    /** Relative teleport ({@code /tp} with {@code ~}): compute the target before vanilla applies it. */
    @Inject(method = "teleportTo(Lnet/minecraft/server/level/ServerLevel;DDDLjava/util/Set;FF)Z", at = @At("HEAD"))
    private void recraftcore$backRelative(ServerLevel level, double x, double y, double z,
                                          Set<RelativeMovement> relative, float yRot, float xRot,
                                          CallbackInfoReturnable<Boolean> cir) {
        // The arguments are already absolute even for flagged axes, so they are the target.
        // Rotation flags are ignored because only the target position matters.
        // Recorded at HEAD, before vanilla moves the player, so the current position is still the
        // departure point.
        recraftcore$record((ServerPlayer) (Object) this, level, x, y, z);
    }

    /** Absolute teleport: the arguments already are the target. */
    @Inject(method = "teleportTo(Lnet/minecraft/server/level/ServerLevel;DDDFF)V", at = @At("HEAD"))
    private void recraftcore$backAbsolute(ServerLevel level, double x, double y, double z,
                                          float yRot, float xRot, CallbackInfo ci) {
        // Also at HEAD, for the same reason as the relative variant.
        recraftcore$record((ServerPlayer) (Object) this, level, x, y, z);
    }

    /**
     * Stores the player's current location as the back location unless one of the exits below
     * applies, in order.
     */
    private static void recraftcore$record(ServerPlayer player, ServerLevel to, double x, double y, double z) {
        if (player.isRemoved() || !player.isAlive()) return;
        // Moves made during the tutorial are not recorded.
        if (TutorialService.inTutorial(player)) return;
        // Keep the death point already stored as the back location.
        if (TeleportService.keepsDeathPoint(player)) return;
        // Neither the level from player.level() nor the destination may be a tutorial level.
        if (TutorialService.isTutorialLevel(player.level()) || TutorialService.isTutorialLevel(to)) return;
        // The threshold is squared, so it is 2 blocks: a 1.5-block move gives 2.25 and is skipped,
        // a 3-block move gives 9 and is recorded. Dimension changes are recorded at any distance.
        if (to == player.level() && player.distanceToSqr(x, y, z) < MIN_DIST_SQR) return;
        // Stores where the player stands now, since this runs before the teleport is applied.
        GradeStore.setBack(player, GradeStore.Location.of(player));
    }
}
