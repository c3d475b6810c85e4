/*
 * Reports a player's move between dimensions after it has happened. ForgeBridge resolves the old
 * and new dimension keys to ServerLevels through the player's server before calling the invoker.
 */
package fr.evbeno.core.platform.event;

import fr.evbeno.core.platform.Event;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Player dimension-change events. */
@SuppressWarnings("unused")
public final class ServerEntityWorldChangeEvents {
    private ServerEntityWorldChangeEvents() {}

    @FunctionalInterface
    public interface AfterPlayerChange {
        void afterChangeWorld(ServerPlayer player, ServerLevel from, ServerLevel to);
    }

    public static final Event<AfterPlayerChange> AFTER_PLAYER_CHANGE_WORLD = Event.createArrayBacked(
            AfterPlayerChange.class, ls -> (p, o, d) -> {
        // Each listener gets the player, then the level left, then the level entered.
        for (AfterPlayerChange l : ls) l.afterChangeWorld(p, o, d);
    });
}
