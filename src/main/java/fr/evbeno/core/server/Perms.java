package fr.evbeno.core.server;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.config.ConfigManager;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

/** Une seule porte d'entree pour toutes les permissions de Evbeno Core. */
public final class Perms {

    private Perms() {}

    /**
     * Vrai s'il a la permission. L'op level ne sert que de repli si LuckPerms ne repond pas.
     */
    public static boolean has(ServerPlayer player, String node) {
        // Throwable is caught so errors from an absent LuckPerms fall back, as well as exceptions.
        try {
            Boolean lp = LuckPermsMeta.check(player.getUUID(), node);
            // null means LuckPerms gave no answer, and the op level decides.
            if (lp != null) return lp;
        } catch (Throwable t) {
            logMissing(t);
        }
        return player.hasPermissions(ConfigManager.grades().fallbackOpLevel);
    }

    /** Permission de contournement des restrictions de teleportation. */
    public static boolean bypass(ServerPlayer player) {
        return has(player, "evbeno.tp.bypass");
    }

    /** Valeur entiere d'une meta, la plus haute (ou la plus basse) des groupes porteurs. */
    public static int metaInt(ServerPlayer player, String key, int fallback, boolean lowest) {
        Integer best = null;
        try {
            // With values "3" and "5", highest gives 5 and lowest gives 3. Unparseable values are
            // skipped, and if none parse the fallback is used.
            for (String raw : LuckPermsMeta.values(player.getUUID(), key)) {
                try {
                    int v = Integer.parseInt(raw.trim());
                    if (best == null || (lowest ? v < best : v > best)) best = v;
                } catch (NumberFormatException bad) {
                    EvbenoCore.LOGGER.warn("[EvbenoCore] Grades : valeur illisible pour {} : {}", key, raw);
                }
            }
        } catch (Throwable t) {
            logMissing(t);
        }
        // The result is never negative, the fallback included.
        return Math.max(0, best == null ? fallback : best);
    }

    public static int homes(ServerPlayer player) {
        return metaInt(player, "evbeno.homes", ConfigManager.grades().defaultHomes, false);
    }

    /** Delai d'attente du grade le plus privilegie (les valeurs basses gagnent). */
    public static int warmupSeconds(ServerPlayer player) {
        return metaInt(player, "evbeno.tp.warmup", ConfigManager.grades().defaultWarmupSeconds, true);
    }

    public static int cooldownSeconds(ServerPlayer player) {
        // Lower cooldowns win, as for warmup.
        return metaInt(player, "evbeno.tp.cooldown", ConfigManager.grades().defaultCooldownSeconds, true);
    }

    public static int rtpCooldownSeconds(ServerPlayer player) {
        // Lower cooldowns win here as well.
        return metaInt(player, "evbeno.rtp.cooldown", ConfigManager.grades().rtpDefaultCooldownSeconds, true);
    }

    /** Ecrit les grants de la config dans LuckPerms. */
    public static CompletableFuture<List<String>> applyGrants() {
        try {
            return LuckPermsGroups.apply(ConfigManager.grades().grants);
        } catch (Throwable t) {
            // Errors while starting, such as LuckPerms being absent, come back as a failed future
            // instead of being thrown.
            return CompletableFuture.failedFuture(t);
        }
    }

    private static boolean missingLogged;

    private static void logMissing(Throwable t) {
        // The warning is written once per process, whatever the cause.
        if (missingLogged) return;
        missingLogged = true;
        EvbenoCore.LOGGER.warn("[EvbenoCore] Grades : LuckPerms indisponible, repli sur la config : {}", t.toString());
    }
}
