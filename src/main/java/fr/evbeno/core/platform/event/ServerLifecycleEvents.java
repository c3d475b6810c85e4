/*
 * The starting, started and stopping stages share one listener type. ForgeBridge forwards the
 * server from the matching NeoForge event to each stage.
 */
package fr.evbeno.core.platform.event;

import fr.evbeno.core.platform.Event;

import net.minecraft.server.MinecraftServer;

/** Server lifecycle events, fed by Forge's server starting/started/stopping events. */
@SuppressWarnings("unused")
public final class ServerLifecycleEvents {

    private ServerLifecycleEvents() {
    }

    @FunctionalInterface
    public interface Stage {
        void run(MinecraftServer server);
    }

    /**
     * Builds a new event on each call, so the three fields keep separate listener lists.
     * Registering on SERVER_STARTING adds nothing to SERVER_STOPPING.
     */
    private static Event<Stage> stage() {
        return Event.createArrayBacked(Stage.class, ls -> s -> {
            for (Stage l : ls) l.run(s);
        });
    }

    public static final Event<Stage> SERVER_STARTING = stage();

    public static final Event<Stage> SERVER_STARTED = stage();

    public static final Event<Stage> SERVER_STOPPING = stage();
}
