// Stand-in for the game's EntitySelector: a parsed player name, UUID or @-selector, resolved
// against the server's online players (@e and a UUID against every entity).
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public class EntitySelector {

    private final int maxResults;
    private final boolean includesEntities;
    private final boolean usesSelector;
    /** '@' kind ('p', 'a', 'r', 's', 'e'), or 0 for a plain name or UUID. */
    private final char kind;
    private final String playerName;
    private final UUID entityUUID;
    /** name=... option: the wanted name, and whether it was negated (name=!X). */
    private final String nameFilter;
    private final boolean nameFilterNegated;
    /** type=... option, or null. */
    private final EntityType<?> type;

    public EntitySelector(int maxResults, boolean includesEntities, boolean usesSelector, char kind,
                          String playerName, UUID entityUUID, String nameFilter, boolean nameFilterNegated,
                          EntityType<?> type) {
        this.maxResults = maxResults;
        this.includesEntities = includesEntities;
        this.usesSelector = usesSelector;
        this.kind = kind;
        this.playerName = playerName;
        this.entityUUID = entityUUID;
        this.nameFilter = nameFilter;
        this.nameFilterNegated = nameFilterNegated;
        this.type = type;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public boolean includesEntities() {
        return includesEntities;
    }

    public boolean usesSelector() {
        return usesSelector;
    }

    /** @-selectors need permission level 2, as in the game. */
    private void checkPermissions(CommandSourceStack source) throws CommandSyntaxException {
        if (usesSelector && !source.hasPermission(2)) {
            throw EntityArgument.ERROR_SELECTORS_NOT_ALLOWED.create();
        }
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = findPlayers(source);
        if (players.size() != 1) {
            throw EntityArgument.NO_PLAYERS_FOUND.create();
        }
        return players.get(0);
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
        checkPermissions(source);
        if (source.getServer() == null || source.getServer().getPlayerList() == null) {
            return Collections.emptyList();
        }
        if (playerName != null) {
            ServerPlayer player = source.getServer().getPlayerList().getPlayerByName(playerName);
            return player == null ? Collections.emptyList() : List.of(player);
        }
        if (entityUUID != null) {
            ServerPlayer player = source.getServer().getPlayerList().getPlayer(entityUUID);
            return player == null ? Collections.emptyList() : List.of(player);
        }
        List<ServerPlayer> candidates = new ArrayList<>();
        if (kind == 's') {
            if (source.getEntity() instanceof ServerPlayer self) {
                candidates.add(self);
            }
        } else {
            for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) {
                // @p only looks in the source's own level.
                if (kind == 'p' && source.getLevel() != null && player.level() != source.getLevel()) {
                    continue;
                }
                candidates.add(player);
            }
        }
        if (nameFilter != null) {
            candidates.removeIf(p -> p.getGameProfile().getName().equals(nameFilter) == nameFilterNegated);
        }
        if (kind == 'p') {
            Vec3 pos = source.getPosition();
            if (pos != null) {
                candidates.sort(Comparator.comparingDouble(p -> distanceSqr(p, pos)));
            }
        } else if (kind == 'r') {
            Collections.shuffle(candidates);
        }
        return candidates.size() > maxResults ? new ArrayList<>(candidates.subList(0, maxResults)) : candidates;
    }

    /** As findPlayers, except that @e and a UUID find any entity of the server's levels (@e in the level order). */
    public List<? extends Entity> findEntities(CommandSourceStack source) throws CommandSyntaxException {
        // @s goes to findPlayers here, so a source entity that is not a player finds nothing and
        // getEntities reports "No entity was found"; the game returns the executing entity for @s
        // whatever its type.
        if (kind != 'e' && entityUUID == null) {
            return findPlayers(source);
        }
        checkPermissions(source);
        List<Entity> found = new ArrayList<>();
        for (ServerLevel level : source.getServer().getAllLevels()) {
            for (Entity e : level.getAllEntities()) {
                if (entityUUID != null ? e.getUUID().equals(entityUUID)
                        : (type == null || e.getType() == type)
                        && (nameFilter == null || e.getName().getString().equals(nameFilter) != nameFilterNegated)) {
                    found.add(e);
                }
            }
        }
        return found.size() > maxResults ? new ArrayList<>(found.subList(0, maxResults)) : found;
    }

    private static double distanceSqr(ServerPlayer player, Vec3 pos) {
        double dx = player.getX() - pos.x;
        double dy = player.getY() - pos.y;
        double dz = player.getZ() - pos.z;
        return dx * dx + dy * dy + dz * dz;
    }
}
