package fr.evbeno.core.platform.event;

import fr.evbeno.core.platform.Event;

import net.minecraft.server.level.ServerPlayer;

/**
 * Player copy and respawn events, fed by Forge's {@code PlayerEvent.Clone}
 * and {@code PlayerEvent.PlayerRespawnEvent}.
 */
@SuppressWarnings("unused")
public final class ServerPlayerEvents {

    private ServerPlayerEvents() {
    }

    /**
     * Fired when a new player entity is created from an old one.
     * @param oldPlayer the old player entity
     * @param newPlayer the new player entity
     * @param alive true unless the copy follows a death
     */
    @FunctionalInterface
    public interface CopyFrom {
        void copyFromPlayer(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive);
    }

    /**
     * From ForgeBridge, oldPlayer and newPlayer are the same instance. alive carries Forge's
     * end-conquered flag, not whether the player died.
     */
    @FunctionalInterface
    public interface AfterRespawn {
        /**
         * Fired after a player respawns.
         */
        void afterRespawn(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive);
    }

    /**
     * alive is true when no death happened. Listeners that copy data must check it, as EntityData
     * does.
     */
    public static final Event<CopyFrom> COPY_FROM = Event.createArrayBacked(CopyFrom.class, ls -> (o, n, alive) -> {
        for (CopyFrom l : ls) l.copyFromPlayer(o, n, alive);
    });

    public static final Event<AfterRespawn> AFTER_RESPAWN = Event.createArrayBacked(
            AfterRespawn.class, ls -> (o, n, alive) -> {
        for (AfterRespawn l : ls) l.afterRespawn(o, n, alive);
    });
}
