/*
 * Holds the end-of-client-tick event, which ClientBridge fires on each ClientTickEvent.Post. Its
 * invoker passes the client to every listener in turn.
 */
package fr.evbeno.core.client.platform;

import fr.evbeno.core.platform.Event;

import net.minecraft.client.Minecraft;

public final class ClientTickEvents {

    private ClientTickEvents() {}

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(Minecraft client);
    }

    public static final Event<EndTick> END_CLIENT_TICK =
            Event.createArrayBacked(EndTick.class, ls -> mc -> {
                for (EndTick l : ls) l.onEndTick(mc);
            });
}
