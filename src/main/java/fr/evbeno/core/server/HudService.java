/*
 * Sends the configured HUD hide list to one player, or to every connected player, as a HudS2C
 * packet; a null list in the config is sent as an empty list.
 */
package fr.evbeno.core.server;

import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.network.HudS2C;
import fr.evbeno.core.network.Net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Sends the custom HUD hide list to a client.
 *
 * Liste vide = rien à masquer.
 */
public final class HudService {

    private HudService() {
    }

    public static void send(ServerPlayer player) {
        // The packet gets a new ArrayList holding the config's elements, not the config list
        // object itself.
        List<String> hide = ConfigManager.hud().hide;
        Net.toClient(player, new HudS2C(hide == null ? new ArrayList<>() : new ArrayList<>(hide)));
    }

    public static void broadcast(MinecraftServer server) {
        // A null server sends nothing.
        if (server == null) {
            return;
        }
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            send(p);
        }
    }
}
