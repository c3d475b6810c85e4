package fr.evbeno.core.server;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.ZonesConfigFile;
import fr.evbeno.core.network.Net;
import fr.evbeno.core.network.ShowPageS2C;
import fr.evbeno.core.util.LegacyText;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Zones declenchantes. Les entrees sont detectees par un passage periodique sur
 * des boites AABB, a raison de quatre passages par seconde.
 */
public final class ZoneService {

    /** Cadence des passages, en ticks : 5 ticks = 4 Hz. */
    private static final int PASS_TICKS = 5;

    /** Zones ou le joueur se trouve au passage precedent, par uuid. */
    private static final Map<UUID, Set<String>> INSIDE = new HashMap<>();

    /** Dernier declenchement de chaque zone, en tick de serveur, par joueur. */
    private static final Map<UUID, Map<String, Integer>> LAST_FIRE = new HashMap<>();

    /**
     * Starts at 0, so the first pass runs on the first tick. reset() does not touch it.
     */
    private static int nextPassTick;

    private ZoneService() {
    }

    public static void onLogin(ServerPlayer player) {
        // On enregistre en silence : se connecter dans une zone ne la
        // declenche pas.
        INSIDE.put(player.getUUID(), current(player));
    }

    public static void onLogout(ServerPlayer player) {
        INSIDE.remove(player.getUUID());
        LAST_FIRE.remove(player.getUUID());
    }

    /** Passage de detection, appele chaque tick serveur. */
    public static void tick(MinecraftServer server) {
        ZonesConfigFile cfg = ConfigManager.zones();
        // While zones are disabled or empty, nextPassTick is not advanced and INSIDE is not
        // refreshed, so re-enabling compares against stale sets.
        if (!cfg.enabled || cfg.zones.isEmpty()) {
            return;
        }
        int now = server.getTickCount();
        if (now < nextPassTick && nextPassTick - now <= PASS_TICKS) {
            return;
        }
        // At most one pass per 5 ticks. For example, a pass at tick 100 makes 105 the next one.
        nextPassTick = now + PASS_TICKS;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            Set<String> before = INSIDE.get(player.getUUID());
            // Covers players who were never registered through onLogin. Their first pass only
            // records the zones they are in.
            if (before == null) {
                // Joueur pas encore suivi : on enregistre sans declencher.
                INSIDE.put(player.getUUID(), current(player));
                continue;
            }
            Set<String> after = current(player);
            // Points AFK : la zone AFK au meilleur taux ou se tient le joueur credite ce passage.
            double rate = 0;
            for (String id : after) {
                ZonesConfigFile.Zone zone = cfg.find(id);
                if (zone != null && zone.pointsPerMinute > rate) rate = zone.pointsPerMinute;
            }
            if (rate > 0) AfkPointsService.earn(player, rate, PASS_TICKS);
            for (String id : after) {
                // Only a transition from outside to inside fires. Staying inside never fires
                // again, while leaving and coming back can.
                if (before.contains(id)) {
                    continue; // deja a l'interieur au passage precedent
                }
                ZonesConfigFile.Zone zone = cfg.find(id);
                // A zone that is gone from the config or still cooling down is skipped without
                // firing. It is still stored in INSIDE below, so the player must leave and
                // re-enter to try again.
                if (zone == null || !ready(player, zone, now)) {
                    continue;
                }
                enter(player, zone);
            }
            INSIDE.put(player.getUUID(), after);
        }
    }

    /** Zones contenant la position actuelle du joueur. */
    private static Set<String> current(ServerPlayer player) {
        Set<String> out = new HashSet<>();
        String dimension = player.level().dimension().location().toString();
        for (ZonesConfigFile.Zone zone : ConfigManager.zones().zones) {
            // Disabled zones and blank ids never count as entered. Enabling a zone while a player
            // stands in it therefore fires on the next pass.
            if (!zone.enabled || zone.id == null || zone.id.isBlank()) {
                continue;
            }
            // The full dimension id string must match exactly, for example "minecraft:overworld".
            // A null zone dimension never matches.
            if (!dimension.equals(zone.dimension)) {
                continue;
            }
            if (zone.contains(player.getX(), player.getY(), player.getZ())) {
                out.add(zone.id);
            }
        }
        return out;
    }

    /** Applique le cooldown propre a chaque zone et memorise le declenchement. */
    private static boolean ready(ServerPlayer player, ZonesConfigFile.Zone zone, int now) {
        Map<String, Integer> fires = LAST_FIRE.computeIfAbsent(player.getUUID(), id -> new HashMap<>());
        Integer last = fires.get(zone.id);
        // The cooldown is given in seconds and counted in ticks (×20). With 3 s, a fire at tick
        // 100 blocks until tick 160. Negative values act as 0.
        if (last != null && now - last < Math.max(0, zone.cooldownSeconds) * 20) {
            return false;
        }
        // Recording the fire here is a side effect, so ready() must be called only right before
        // enter().
        fires.put(zone.id, now);
        return true;
    }

    private static void enter(ServerPlayer player, ZonesConfigFile.Zone zone) {
        // Le message part toujours, meme avec une action neutre.
        for (String line : zone.message) {
            // Messages go out before the action, so they are shown even when the teleport fails.
            player.sendSystemMessage(LegacyText.parse(Placeholders.apply(player, line)));
        }

        MinecraftServer server = player.server;
        // Action names are case-insensitive and padded spaces are ignored. A null action behaves
        // as NONE.
        String action = zone.action == null ? "NONE" : zone.action.trim().toUpperCase(Locale.ROOT);
        String value = zone.value == null ? "" : zone.value.trim();
        switch (action) {
            case "TELEPORT" -> teleport(player, zone);
            case "MENU" -> MenuService.openMenu(player);
            case "RULES" -> MenuService.openRules(player, true);
            case "PAGE" -> Net.toClient(player, new ShowPageS2C(PageService.build(value, player)));
            // COMMAND runs with the player's own source and permissions.
            case "COMMAND" -> server.getCommands()
                    .performPrefixedCommand(player.createCommandSourceStack(), value);
            // CONSOLE runs as the server at permission level 4 with output suppressed. Every
            // %player% is replaced by the player's profile name.
            case "CONSOLE" -> server.getCommands().performPrefixedCommand(
                    server.createCommandSourceStack().withSuppressedOutput().withPermission(4),
                    value.replace("%player%", player.getGameProfile().getName()));
            case "NONE" -> {
            }
            default -> EvbenoCore.LOGGER.warn("[EvbenoCore] Action de zone inconnue : {}", action);
        }
        // Counted on every fire, including NONE, unknown actions and failed teleports.
        UsageStats.inc("zone." + zone.id);
    }

    private static void teleport(ServerPlayer player, ZonesConfigFile.Zone zone) {
        ServerLevel target = level(player.server, zone.targetDimension);
        if (target == null) {
            // Sans destination valide, le joueur reste ou il est et l'erreur
            // est journalisee.
            if (zone.targetDimension == null || zone.targetDimension.isBlank()) {
                EvbenoCore.LOGGER.error(
                        "[EvbenoCore] Zone {} : aucune destination. Pose-la avec /recraftcore zone target {}.",
                        zone.id, zone.id);
            } else {
                EvbenoCore.LOGGER.error(
                        "[EvbenoCore] Zone {} : dimension cible {} introuvable.", zone.id, zone.targetDimension);
            }
            player.sendSystemMessage(LegacyText.parse("&cCette sortie est cassee. Previens le staff."));
            return;
        }
        if (zone.toWorldSpawn) {
            BlockPos spawn = target.getSharedSpawnPos();
            // The +0.5 centres the player on the spawn block. Pitch is reset to 0 in both
            // branches.
            player.teleportTo(target, spawn.getX() + 0.5D, spawn.getY(), spawn.getZ() + 0.5D,
                    target.getSharedSpawnAngle(), 0.0F);
            return;
        }
        player.teleportTo(target, zone.targetX, zone.targetY, zone.targetZ, zone.targetYaw, 0.0F);
    }

    /**
     * Monde correspondant a un identifiant de dimension, ou {@code null} s'il
     * n'existe pas.
     */
    public static ServerLevel level(MinecraftServer server, String dimension) {
        // An unparseable id returns null here. A parseable id of a dimension that is not loaded
        // returns null from getLevel.
        ResourceLocation id = ResourceLocation.tryParse(dimension == null ? "" : dimension.trim());
        if (id == null) {
            return null;
        }
        return server.getLevel(ResourceKey.create(Registries.DIMENSION, id));
    }

    /** Oublie l'etat de detection et les cooldowns de tous les joueurs. */
    public static void reset() {
        INSIDE.clear();
        LAST_FIRE.clear();
    }
}
