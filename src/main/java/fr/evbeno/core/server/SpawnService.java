package fr.evbeno.core.server;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.SpawnConfigFile;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Dimension "spawn" personnalisee : resolution de la dimension configuree (si activee et
 * presente) et placement d'un joueur a un point donne.
 */
public final class SpawnService {

    private SpawnService() {}

    /** Dimension spawn si configuree et presente, sinon null. */
    public static ServerLevel level(MinecraftServer server) {
        SpawnConfigFile cfg = ConfigManager.spawn();
        if (!cfg.enabled) return null;
        // The id is trimmed first. An unparsable id or one with an empty path gives null, and null
        // is also returned when the spawn is disabled.
        ResourceLocation id = ResourceLocation.tryParse(cfg.dimension.trim());
        if (id == null || id.getPath().isEmpty()) return null;
        // getLevel gives null when that dimension is not loaded.
        return server.getLevel(ResourceKey.create(Registries.DIMENSION, id));
    }

    /** Le monde donne est-il le monde spawn configure ? */
    public static boolean isSpawnLevel(Level level) {
        SpawnConfigFile cfg = ConfigManager.spawn();
        if (!cfg.enabled) return false;
        ResourceLocation id = ResourceLocation.tryParse(cfg.dimension.trim());
        // Only the dimension id is compared; the level need not be loaded.
        return id != null && level.dimension().location().equals(id);
    }

    /** Place le joueur au spawn configure. Renvoie false si la dimension est introuvable. */
    public static boolean place(ServerPlayer player) {
        ServerLevel level = level(player.server);
        if (level == null) {
            EvbenoCore.LOGGER.warn("[EvbenoCore] Spawn : dimension {} introuvable, placement ignore.",
                    ConfigManager.spawn().dimension);
            return false;
        }
        SpawnConfigFile cfg = ConfigManager.spawn();
        // Uses the configured rotation as well as the coordinates.
        player.teleportTo(level, cfg.x, cfg.y, cfg.z, cfg.yaw, cfg.pitch);
        return true;
    }
}
