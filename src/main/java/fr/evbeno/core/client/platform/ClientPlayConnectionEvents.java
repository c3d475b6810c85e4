/*
 * Holds the two connection events fired by ClientBridge: JOIN when the local player logs in and
 * DISCONNECT when it logs out. Each invoker calls every registered listener in turn.
 */
package fr.evbeno.core.client.platform;

import fr.evbeno.core.platform.Event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

public final class ClientPlayConnectionEvents {

    private ClientPlayConnectionEvents() {}

    @FunctionalInterface
    public interface Join {
        void onPlayReady(ClientPacketListener handler, Object sender, Minecraft client);
    }

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(ClientPacketListener handler, Minecraft client);
    }

    public static final Event<Join> JOIN =
            Event.createArrayBacked(Join.class, ls -> (h, s, mc) -> {
                for (Join l : ls) l.onPlayReady(h, s, mc);
            });

    /**
     * The handler may be null when logout happens with no player.
     */
    public static final Event<Disconnect> DISCONNECT =
            Event.createArrayBacked(Disconnect.class, ls -> (h, mc) -> {
                for (Disconnect l : ls) l.onPlayDisconnect(h, mc);
            });
}
