// Stand-in for the game's ServerStatus: only the player counts that a server ping reports.
package net.minecraft.network.protocol.status;

import com.mojang.authlib.GameProfile;

import java.util.List;

public final class ServerStatus {

    private ServerStatus() {}

    public record Players(int max, int online, List<GameProfile> sample) {}
}
