// Stand-in for the game's ServerStatsCounter: a player's stats on the server, kept in memory.
package net.minecraft.stats;

import net.minecraft.server.MinecraftServer;

public class ServerStatsCounter extends StatsCounter {

    private final MinecraftServer server;

    public ServerStatsCounter(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
