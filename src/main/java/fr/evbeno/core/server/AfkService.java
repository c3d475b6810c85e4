package fr.evbeno.core.server;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.config.AfkConfigFile;
import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.util.LegacyText;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Deconnexion des joueurs inactifs sur serveur dedie. La limite en minutes est
 * lue dans la meta LuckPerms {@code metaKey} (la plus grande valeur gagne),
 * avec repli sur {@code defaultMinutes}. Une limite a zero exempte le joueur.
 */
public final class AfkService {

    private static final Set<UUID> WARNED = new HashSet<>();
    private static boolean apiMissingLogged;

    private AfkService() {
    }

    /** Oublie tous les drapeaux d'avertissement. */
    public static void clear() {
        WARNED.clear();
    }

    /** Oublier le drapeau d'avertissement d'un joueur parti. */
    public static void forget(UUID uuid) {
        WARNED.remove(uuid);
    }

    /** Millisecondes d'inactivite depuis la derniere action du joueur. */
    public static long idleMillis(ServerPlayer player) {
        // Clamped at 0 in case the last action time is ahead of Util.getMillis().
        return Math.max(0L, Util.getMillis() - player.getLastActionTime());
    }

    /** Limite AFK effective du joueur en minutes (0 = exempt). */
    public static int limitMinutes(ServerPlayer player) {
        AfkConfigFile cfg = ConfigManager.afk();
        int best = Integer.MIN_VALUE;
        try {
            for (String raw : LuckPermsMeta.values(player.getUUID(), cfg.metaKey)) {
                try {
                    best = Math.max(best, Integer.parseInt(raw.trim()));
                } catch (NumberFormatException bad) {
                    EvbenoCore.LOGGER.warn("[EvbenoCore] AFK : valeur illisible pour {} : {}",
                            cfg.metaKey, raw);
                }
            }
        } catch (Throwable t) {
            // Catching Throwable also covers missing LuckPerms classes. The message is logged once
            // per process, because clear() does not reset the flag.
            if (!apiMissingLogged) {
                apiMissingLogged = true;
                EvbenoCore.LOGGER.warn("[EvbenoCore] AFK : LuckPerms indisponible, repli sur {} minutes : {}",
                        cfg.defaultMinutes, t.toString());
            }
        }
        // MIN_VALUE means no readable value was found, so the default applies. Negative values,
        // from meta or default, become 0, which exempts the player.
        return best == Integer.MIN_VALUE ? Math.max(0, cfg.defaultMinutes) : Math.max(0, best);
    }

    /** Passe du decompte : avertit puis coupe aux limites, remet a zero hors bornes. */
    public static void tick(MinecraftServer server) {
        // Integrated servers are never checked.
        if (!server.isDedicatedServer()) return;
        AfkConfigFile cfg = ConfigManager.afk();
        if (!cfg.enabled) return;

        // The players are copied because disconnecting during the loop can change the live list.
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            int minutes = limitMinutes(player);
            if (minutes <= 0) {
                WARNED.remove(player.getUUID());
                continue;
            }
            // The long multiply keeps large minute values from overflowing int.
            long limit = minutes * 60_000L;
            long idle = idleMillis(player);
            if (idle >= limit) {
                EvbenoCore.LOGGER.info("[EvbenoCore] AFK : {} deconnecte apres {} minute(s).",
                        player.getGameProfile().getName(), minutes);
                WARNED.remove(player.getUUID());
                player.connection.disconnect(LegacyText.parse(
                        cfg.kickMessage.replace("{minutes}", String.valueOf(minutes))));
                continue;
            }
            if (cfg.warnSecondsBefore <= 0) continue;
            // Example: a 10-minute limit with a 30-second warning gives warnAt 570000 ms. If the
            // warning is longer than the limit, warnAt is negative and the warning fires at once.
            long warnAt = limit - cfg.warnSecondsBefore * 1_000L;
            if (idle >= warnAt) {
                // add succeeds only once, so each idle stretch gets one warning. The else branch
                // re-arms it when the player becomes active.
                if (WARNED.add(player.getUUID())) {
                    player.sendSystemMessage(LegacyText.parse(
                            cfg.warnMessage.replace("{seconds}", String.valueOf(cfg.warnSecondsBefore))));
                }
            } else {
                WARNED.remove(player.getUUID());
            }
        }
    }
}
