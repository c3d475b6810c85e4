// Stand-in for the game's ServerChunkCache: chunk tracking of players; the stand-in has every chunk loaded.
// Which players see each player (the game's tracked entities) follows a fixed view range: a player
// coming into another's view is posted as NeoForge's StartTracking, as the game's entity tracker does.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerChunkCache {

    /** How far a player sees another, in blocks: the server's default view distance (10 chunks). */
    private static final double VIEW_RANGE = 10 * 16;

    private final ServerLevel level;
    /** Each player in this level -> the players that see it. */
    private final Map<ServerPlayer, Set<ServerPlayer>> seenBy = new HashMap<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    /** Updates which players see the player, and which it sees, after it moved (or came into the level). */
    public void move(ServerPlayer player) {
        for (ServerPlayer other : level.players()) {
            if (other != player) {
                updatePlayer(player, other);
                updatePlayer(other, player);
            }
        }
    }

    /** Each tick: the players moved by anything other than walking (teleports) are seen or lost too. */
    public void tick() {
        for (ServerPlayer player : level.players()) {
            move(player);
        }
    }

    private void updatePlayer(ServerPlayer viewer, ServerPlayer target) {
        Set<ServerPlayer> viewers = seenBy.computeIfAbsent(target, t -> new LinkedHashSet<>());
        double dx = viewer.getX() - target.getX();
        double dz = viewer.getZ() - target.getZ();
        if (dx * dx + dz * dz > VIEW_RANGE * VIEW_RANGE) {
            viewers.remove(viewer);
        } else if (viewers.add(viewer)) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(viewer, target));
        }
    }

    /** The player left this level: nobody sees it any more, and it sees nobody. */
    void removePlayer(ServerPlayer player) {
        seenBy.remove(player);
        seenBy.values().forEach(viewers -> viewers.remove(player));
    }

    /** The players that see this entity (only players are tracked here). */
    public List<ServerPlayer> trackers(Entity entity) {
        return new ArrayList<>(seenBy.getOrDefault(entity, Set.of()));
    }
}
