package fr.evbeno.core.platform.event;

import fr.evbeno.core.platform.Event;

import net.minecraft.server.MinecraftServer;

/** Server tick events, fed by Forge's {@code ServerTickEvent} (server-only tick). */
@SuppressWarnings("unused")
public final class ServerTickEvents {

    private ServerTickEvents() {
    }

    @FunctionalInterface
    public interface EndTick {
        /**
         * This runs only for the END phase, and only when a current server exists.
         */
        void onEndTick(MinecraftServer server);
    }

    /** Fired once per server tick, at the end of the server tick cycle. */
    public static final Event<EndTick> END_SERVER_TICK = Event.createArrayBacked(EndTick.class, ls -> s -> {
        for (EndTick l : ls) l.onEndTick(s);
    });
}
