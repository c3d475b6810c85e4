// Stand-in for the game's PlayerList: the logged-in players, operators, and the host's login/logout.
package net.minecraft.server.players;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.LevelResource;

public class PlayerList {

    private final MinecraftServer server;
    private final int maxPlayers;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new HashMap<>();
    private final Map<UUID, Integer> ops = new HashMap<>();

    public PlayerList(MinecraftServer server, int maxPlayers) {
        this.server = server;
        this.maxPlayers = maxPlayers;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /**
     * Stand-in login: makes the player in the overworld at its spawn, gives it a connection, and
     * adds it to the level and the list. A level above 0 makes the player an operator.
     */
    public ServerPlayer login(GameProfile profile, int permissionLevel) {
        ServerPlayer existing = playersByUUID.get(profile.getId());
        if (existing != null) {
            logout(existing);
        }
        if (permissionLevel > 0) {
            ops.put(profile.getId(), Math.min(4, permissionLevel));
        } else {
            ops.remove(profile.getId());
        }
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, profile);
        player.setPermissionLevel(getOpLevel(profile));
        BlockPos spawn = level.getSharedSpawnPos();
        player.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0f, 0f);
        load(player);
        new ServerGamePacketListenerImpl(server, player);
        server.getProfileCache().add(profile);
        server.getSessionService().addProfile(profile);
        players.add(player);
        playersByUUID.put(player.getUUID(), player);
        level.addNewPlayer(player);
        return player;
    }

    /**
     * Respawn, as the game does: the old player entity leaves its level and the list; a new one, on the
     * same connection and with the same id, copies it ({@code restoreFrom}, which posts NeoForge's
     * Clone), stands at its respawn point or the world spawn, joins the level and the list in its place,
     * then NeoForge's respawn event.
     */
    public ServerPlayer respawn(ServerPlayer player, boolean endConquered) {
        players.remove(player);
        ServerLevel from = player.serverLevel();
        from.removePlayerImmediately(player, Entity.RemovalReason.DISCARDED);
        ServerLevel level = server.overworld();
        BlockPos at = player.getRespawnPosition() != null ? player.getRespawnPosition() : level.getSharedSpawnPos();
        ServerPlayer fresh = new ServerPlayer(server, level, player.getGameProfile());
        fresh.connection = player.connection;
        fresh.connection.player = fresh;
        fresh.restoreFrom(player, endConquered);
        fresh.setId(player.getId());
        player.getTags().forEach(fresh::addTag);
        fresh.setPermissionLevel(getOpLevel(player.getGameProfile()));
        fresh.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0f, 0f);
        if (standin.Loopback.serverPlayer == player) {
            standin.Loopback.serverPlayer = fresh;
        }
        if (from != level) {
            standin.Loopback.respawn(fresh);
        }
        level.addNewPlayer(fresh);
        players.add(fresh);
        playersByUUID.put(fresh.getUUID(), fresh);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerRespawnEvent(fresh, endConquered));
        return fresh;
    }

    /** Stand-in logout: takes the player out of its level and the list; it prints nothing more. */
    public void logout(ServerPlayer player) {
        if (!players.remove(player)) {
            return;
        }
        playersByUUID.remove(player.getUUID());
        save(player);
        player.serverLevel().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        player.connection = null;
    }

    /** The player's saved data (world/playerdata/UUID.dat), read back into the entity at login. */
    public void load(ServerPlayer player) {
        Path file = dataFile(player);
        if (!Files.isRegularFile(file)) return;
        try {
            player.load(NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()));
        } catch (IOException e) {
            throw new IllegalStateException("Failed to load player data for " + player.getGameProfile().getName(), e);
        }
    }

    /** Saves the player entity to world/playerdata/UUID.dat, as the game does at logout. */
    public void save(ServerPlayer player) {
        Path file = dataFile(player);
        try {
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(player.saveWithoutId(new CompoundTag()), file);
        } catch (IOException e) {
            throw new IllegalStateException("Failed to save player data for " + player.getGameProfile().getName(), e);
        }
    }

    private Path dataFile(ServerPlayer player) {
        return server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(player.getStringUUID() + ".dat");
    }

    public void remove(ServerPlayer player) {
        logout(player);
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        return playersByUUID.get(id);
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getGameProfile().getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public int getPlayerCount() {
        return players.size();
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    /** Sends a system message to every player (on the action bar when {@code actionBar}). */
    public void broadcastSystemMessage(Component message, boolean actionBar) {
        for (ServerPlayer player : List.copyOf(players)) {
            player.sendSystemMessage(message, actionBar);
        }
    }

    // ---- operators ----

    public int getOpLevel(GameProfile profile) {
        return ops.getOrDefault(profile.getId(), 0);
    }

    public void op(GameProfile profile) {
        ops.put(profile.getId(), 4);
        sendPlayerPermissionLevel(profile);
    }

    private void sendPlayerPermissionLevel(GameProfile profile) {
        ServerPlayer player = getPlayer(profile.getId());
        if (player != null) {
            player.setPermissionLevel(getOpLevel(profile));
        }
    }
}
