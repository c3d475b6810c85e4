// Stand-in for the game's ServerChunkCache: chunk tracking of players; the stand-in has every chunk loaded.
package net.minecraft.server.level;

public class ServerChunkCache {

    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    /** Updates which chunks the player tracks after it moved: nothing to track in the stand-in. */
    public void move(ServerPlayer player) {
    }
}
