package fr.evbeno.core.platform.event;

import fr.evbeno.core.platform.Event;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/** Player connection events, fed by Forge's {@code PlayerLoggedIn}/{@code Out} events. */
@SuppressWarnings("unused")
public final class ServerPlayConnectionEvents {

    private ServerPlayConnectionEvents() {
    }

    /**
     * @param sender the packet sender. It is {@code null} on Forge.
     */
    @FunctionalInterface
    public interface Join {
        /**
         * When called from ForgeBridge, handler is never null, because players without one are
         * skipped.
         */
        void onPlayReady(ServerGamePacketListenerImpl handler, Object sender, MinecraftServer server);
    }

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(ServerGamePacketListenerImpl handler, MinecraftServer server);
    }

    /**
     * All listeners run in order. None can block the join.
     */
    public static final Event<Join> JOIN = Event.createArrayBacked(Join.class, ls -> (h, s, sv) -> {
        for (Join l : ls) l.onPlayReady(h, s, sv);
    });

    /**
     * Reached only for players with a non-null handler.
     */
    public static final Event<Disconnect> DISCONNECT = Event.createArrayBacked(Disconnect.class, ls -> (h, sv) -> {
        for (Disconnect l : ls) l.onPlayDisconnect(h, sv);
    });
}
