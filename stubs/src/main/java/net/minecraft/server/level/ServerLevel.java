// Stand-in for the game's ServerLevel: a server dimension with its players, saved data and entity ticking.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;

public class ServerLevel extends Level {

    private final MinecraftServer server;
    private DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    /** Saved data of this dimension: world/data for the overworld, world/DIM-1/data and world/DIM1/data otherwise. */
    public DimensionDataStorage getDataStorage() {
        if (dataStorage == null) {
            Path root = server.getWorldPath(LevelResource.ROOT);
            Path folder;
            if (dimension() == Level.NETHER) {
                folder = root.resolve("DIM-1").resolve("data");
            } else if (dimension() == Level.END) {
                folder = root.resolve("DIM1").resolve("data");
            } else if (dimension() == Level.OVERWORLD) {
                folder = root.resolve("data");
            } else {
                folder = root.resolve("dimensions").resolve(dimension().location().getNamespace())
                        .resolve(dimension().location().getPath()).resolve("data");
            }
            dataStorage = new DimensionDataStorage(folder, registryAccess());
        }
        return dataStorage;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (e instanceof ServerPlayer p) {
                out.add(p);
            }
        }
        return out;
    }

    /** Stand-in: writes this level's dirty saved data (nothing when none was ever asked for). */
    public void saveData() {
        if (dataStorage != null) {
            dataStorage.save();
        }
    }

    // ---- players joining and leaving ----

    public void addNewPlayer(ServerPlayer player) {
        addPlayer(player);
    }

    public void addDuringTeleport(Entity entity) {
        if (entity instanceof ServerPlayer player) {
            addPlayer(player);
        } else {
            addFreshEntity(entity);
        }
    }

    private void addPlayer(ServerPlayer player) {
        player.unsetRemoved();
        player.setLevel(this);
        if (!entities.contains(player)) {
            entities.add(player);
        }
        chunkSource.move(player);
    }

    /** Takes the player out of this level; a change of dimension leaves it alive for the next level. */
    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        entities.remove(player);
        chunkSource.removePlayer(player);
        if (reason != Entity.RemovalReason.CHANGED_DIMENSION) {
            player.setRemoved(reason);
        }
    }

    // ---- effects ----

    /**
     * Sends particles to the players within 32 blocks; returns how many players got them. Nothing
     * is drawn or printed by the stand-in.
     */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double xDist, double yDist, double zDist, double speed) {
        int sent = 0;
        for (ServerPlayer player : players()) {
            if (player.distanceToSqr(x, y, z) < 32 * 32) {
                sent++;
            }
        }
        return sent;
    }

    // ---- ticking ----

    /** One tick: the level clock, who sees whom, then every entity still in the level, then the block entities. */
    public void tick() {
        advanceTime();
        chunkSource.tick();
        for (Entity entity : getAllEntities()) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
        tickBlockEntities();
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().location() + "]";
    }
}
