// Stand-in for NeoForge's ServerLifecycleHooks: the running server, which the host sets.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {

    private static volatile MinecraftServer currentServer;

    private ServerLifecycleHooks() {}

    /** The running server, or null when none is running. */
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Host: sets the running server (null once it has stopped). */
    public static void setServer(MinecraftServer server) {
        currentServer = server;
    }
}
