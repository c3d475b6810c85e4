package fr.evbeno.core.event;

import fr.evbeno.core.data.GradeStore;
import fr.evbeno.core.data.WarpStore;
import fr.evbeno.core.platform.event.ServerEntityWorldChangeEvents;
import fr.evbeno.core.platform.event.ServerLifecycleEvents;
import fr.evbeno.core.platform.event.ServerLivingEntityEvents;
import fr.evbeno.core.platform.event.ServerPlayConnectionEvents;
import fr.evbeno.core.platform.event.ServerPlayerEvents;
import fr.evbeno.core.platform.event.ServerTickEvents;
import fr.evbeno.core.server.FlyService;
import fr.evbeno.core.server.TeleportService;
import fr.evbeno.core.server.TpaService;

import net.minecraft.server.level.ServerPlayer;

/**
 * Wires the grade command suite: the data store lifecycle, the service ticks
 * (teleport countdowns, tpa expiry, fly) and the damage/death/respawn hooks the
 * teleport countdown reacts to.
 */
public final class GradeEvents {

    /** Server ticks (5 min) between periodic saves. The data is also saved at a clean stop. */
    private static final int AUTOSAVE_TICKS = 20 * 60 * 5;

    private GradeEvents() {}

    /** Hooks the stores, the service tick and the teleport events. */
    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(GradeStore::load);
        ServerLifecycleEvents.SERVER_STARTED.register(WarpStore::load);
        // Warps need no stop hook because WarpStore writes on every change.
        ServerLifecycleEvents.SERVER_STOPPING.register(srv -> GradeStore.save());

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            TeleportService.tick(server);
            // Tpa expiry and fly checks run once per second.
            int now = server.getTickCount();
            if (now % 20 == 0) {
                TpaService.tick(server);
                FlyService.tick(server);
            }
            // A changed grade store reaches disk periodically, not only at a clean stop.
            if (now % AUTOSAVE_TICKS == 0) {
                GradeStore.saveIfDirty();
            }
        });

        // Fly state follows the player across joins, world changes and leaves.
        ServerPlayConnectionEvents.JOIN.register((h, s, server) -> FlyService.onJoin(h.player));
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register(
                (player, origin, destination) -> FlyService.onChangeDimension(player));

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            FlyService.onLeave(handler.player);
            // Pending teleport and tpa state is dropped by UUID so it does not outlive the
            // connection.
            TeleportService.forget(handler.player.getUUID());
            TpaService.forget(handler.player.getUUID());
            // Stages the write without waiting, so a disconnect does not block the tick.
            GradeStore.saveIfDirty();
        });

        // The teleport countdown reacts to damage. Returning true always:
        // this only reacts to the hit, it never cancels it.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            if (entity instanceof ServerPlayer player) {
                TeleportService.onDamage(player, source);
            }
            // Returning false would cancel the damage.
            return true;
        });

        // Death is reported to the teleport service.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (entity instanceof ServerPlayer player) {
                TeleportService.onDeath(player);
            }
        });

        // Respawning after a death is reported to the teleport service.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            // A respawn with alive true does not follow a death, so it is not reported.
            if (!alive) {
                TeleportService.onRespawn(newPlayer);
            }
        });
    }
}
