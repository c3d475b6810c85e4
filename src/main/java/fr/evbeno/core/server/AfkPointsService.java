package fr.evbeno.core.server;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.config.AfkPointsConfigFile;
import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.data.PlayerProgress;
import fr.evbeno.core.data.ProgressionStore;
import fr.evbeno.core.util.Da;

import java.net.InetAddress;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

/**
 * Moteur AFK : gagne des points AFK en restant dans une zone dédiée.
 *
 * Filets anti-farm :
 *  - un compte par connexion : si un autre compte de la MÊME IP gagne déjà
 *    des points, ce compte attend. Les connexions "passerelle" (3 comptes
 *    et plus vus sur ladite IP) ne sont plus filtrées ;
 *  - spectateur, monture et plafond du jour atteint ne gagnent rien ;
 *  - plafond quotidien en minutes AFK (méta, défaut config), remis à zéro
 *    au changement de jour dans le fuseau de la config.
 */
public final class AfkPointsService {

    /** Grâce en ticks (2 s) après le dernier gain du compte qui tient l'IP. */
    private static final int IP_HOLD_TICKS = 2 * 20;

    /** À partir de ce nombre de comptes, une IP sert d'accès passerelle et
     *  n'est plus soumise au filtre un-compte-par-IP. */
    private static final int GATEWAY_ACCOUNTS = 3;

    /** IP → dernier compte ayant gagné des points depuis cette IP. */
    private static final Map<String, UUID> IP_EARNER = new HashMap<>();
    /** IP → tous les comptes vus sur cette IP depuis le boot (filtre passerelle). */
    private static final Map<String, Set<UUID>> IP_ACCOUNTS = new HashMap<>();
    /** UUID → dernier tick de gain, pour la grâce de l'IP. */
    private static final Map<UUID, Integer> LAST_EARN = new HashMap<>();

    /**
     * UUID → tick of the last action-bar push. Throttles it to one push per 20 ticks; cleared by
     * forget.
     */
    private static final Map<UUID, Integer> LAST_BAR = new HashMap<>();
    /**
     * Ensures a bad time zone is warned about once per run, not on every earn call.
     */
    private static boolean badZoneLogged;

    private AfkPointsService() {
    }

    /** Avance le compteur du jour (capé) et pousse l'action-bar au plus une
     *  fois par seconde. {@code rate} = points/min avant multiplicateur,
     *  {@code ticks} = durée créditée. */
    public static void earn(ServerPlayer player, double rate, int ticks) {
        // The day rolls over before the cap is read, so the first call of a new day is checked
        // against a zeroed counter.
        AfkPointsConfigFile cfg = ConfigManager.afkPoints();
        UUID id = player.getUUID();
        int now = player.server.getTickCount();
        PlayerProgress pr = ProgressionStore.get(id);
        rollDay(pr, cfg);
        double multiplier = multiplier(player);
        long capSeconds = capMinutes(player) * 60L;

        // The first matching reason wins. The IP check comes last, so an account is only recorded
        // in IP_ACCOUNTS when nothing else blocks it.
        String blocked = null;
        if (player.gameMode.getGameModeForPlayer() == GameType.SPECTATOR) {
            blocked = "§7Pas de points en spectateur.";
        } else if (player.isPassenger()) {
            blocked = "§7Descends de ta monture pour gagner des points.";
        } else if (pr.afkSecondsToday >= capSeconds) {
            blocked = "§7Plafond du jour atteint, reviens demain.";
        } else if (cfg.oneAccountPerIp && ipTaken(player, now)) {
            blocked = "§7Un autre compte de ta connexion gagne déjà les points.";
        }

        if (blocked == null) {
            // Credit never goes past the cap. With cap 60 min (3600 s), 3599 s used and ticks 40,
            // only 1 s is credited instead of 2. Points: rate 2 × multiplier 1.5 × 1 s / 60 =
            // 0.05.
            double seconds = Math.min(ticks / 20.0, capSeconds - pr.afkSecondsToday);
            pr.points += rate * multiplier * seconds / 60.0;
            pr.afkSecondsToday += seconds;
            ProgressionStore.markDirty();
            // Other accounts on this IP wait while this tick is within IP_HOLD_TICKS.
            LAST_EARN.put(id, now);
            String ip = gatedIp(player);
            if (ip != null) {
                IP_EARNER.put(ip, id);
            }
        }

        if (!cfg.actionBar) {
            return;
        }
        Integer last = LAST_BAR.get(id);
        // Blocked messages are throttled too, at most one per second per player.
        if (last != null && now - last < 20) {
            return;
        }
        LAST_BAR.put(id, now);

        String text = blocked != null
                ? blocked
                : "§7Zone AFK · §e" + pr.wholePoints() + "§7 points · §e+"
                        + number(rate * multiplier) + "§7 par minute";
        player.displayClientMessage(Da.bar(text), true);
    }

    /** True quand un AUTRE compte connecté de la même IP (hors passerelle) gagne
     *  déjà des points AFK, et que ce gain est assez récent. */
    private static boolean ipTaken(ServerPlayer player, int now) {
        String ip = gatedIp(player);
        if (ip == null) {
            return false;
        }
        // Accounts are added here and never removed, even by forget. After 3 distinct accounts
        // since boot, an IP stays a gateway until restart.
        Set<UUID> seen = IP_ACCOUNTS.computeIfAbsent(ip, k -> new HashSet<>());
        seen.add(player.getUUID());
        if (seen.size() >= GATEWAY_ACCOUNTS) {
            // Accès partagé (passerelle) : on ne filtre plus.
            return false;
        }
        UUID owner = IP_EARNER.get(ip);
        if (owner == null || owner.equals(player.getUUID())) {
            return false;
        }
        Integer last = LAST_EARN.get(owner);
        // The owner keeps the IP only if it earned within the last 40 ticks and the player-list
        // lookup still finds it. Otherwise the next earner takes the IP over.
        return last != null && now - last <= IP_HOLD_TICKS
                && player.server.getPlayerList().getPlayer(owner) != null;
    }

    /** L'IP à filtrer, ou null quand il ne faut pas la filtrer :
     *  loopback et réseaux locaux (127/8, RFC1918, CGNAT 100.64/10, ULA
     *  fc00::/7, link-local), ou IP illisible. */
    private static String gatedIp(ServerPlayer player) {
        String ip = player.getIpAddress();
        if (ip == null || ip.isBlank()) {
            return null;
        }
        try {
            InetAddress a = InetAddress.getByName(ip);
            if (a.isLoopbackAddress() || a.isSiteLocalAddress() || a.isAnyLocalAddress()
                    || a.isLinkLocalAddress() || privateRange(a.getAddress())) {
                return null;
            }
        } catch (Exception ignored) {
            return null;
        }
        return ip;
    }

    private static boolean privateRange(byte[] b) {
        if (b.length == 4) {
            // The top 10 bits must be 100.64: 100.64.x and 100.127.x match (64 & 0xC0 = 64, 127 &
            // 0xC0 = 64), 100.128.x does not.
            return (b[0] & 0xFF) == 100 && (b[1] & 0xC0) == 64;   // CGNAT 100.64.0.0/10
        }
        // Any non-4-byte address is treated as IPv6; a first byte of 0xFC or 0xFD matches.
        return (b[0] & 0xFE) == 0xFC;                            // ULA fc00::/7
    }

    /** Réinitialise le compteur AFK si la journée (fuseau config) a changé. */
    private static void rollDay(PlayerProgress pr, AfkPointsConfigFile cfg) {
        String today = today(cfg);
        if (!today.equals(pr.afkDay)) {
            pr.afkDay = today;
            pr.afkSecondsToday = 0;
            ProgressionStore.markDirty();
        }
    }

    private static String today(AfkPointsConfigFile cfg) {
        try {
            // Gives ISO yyyy-MM-dd, compared as a string with the stored afkDay.
            return LocalDate.now(ZoneId.of(cfg.timeZone)).toString();
        } catch (DateTimeException | NullPointerException bad) {
            if (!badZoneLogged) {
                badZoneLogged = true;
                EvbenoCore.LOGGER.warn("[EvbenoCore] AFK : fuseau horaire inconnu {}, repli sur Europe/Paris.",
                        cfg.timeZone);
            }
            return LocalDate.now(ZoneId.of("Europe/Paris")).toString();
        }
    }

    /** Multiplicateur du joueur : clé evbeno.afk.multiplier Meta Tag LuckPerms
     *  (max des valeurs posées), défaut config sinon, jamais négatif. */
    public static double multiplier(ServerPlayer player) {
        Double best = null;
        try {
            for (String raw : LuckPermsMeta.values(player.getUUID(), "evbeno.afk.multiplier")) {
                try {
                    // A comma is accepted as the decimal separator: "1,5" → 1.5.
                    double v = Double.parseDouble(raw.trim().replace(',', '.'));
                    if (best == null || v > best) {
                        best = v;
                    }
                } catch (NumberFormatException bad) {
                    EvbenoCore.LOGGER.warn("[EvbenoCore] AFK : valeur illisible pour {} : {}",
                            "evbeno.afk.multiplier", raw);
                }
            }
        } catch (Throwable ignored) {
            // LuckPerms absent : repli config.
        }
        // A negative multiplier, set or default, earns nothing instead of removing points.
        return Math.max(0, best != null ? best : ConfigManager.afkPoints().defaultMultiplier);
    }

    /** Plafond quotidien en minutes AFK : clé evbeno.afk.daily_cap_minutes,
     *  défaut config sinon. */
    public static int capMinutes(ServerPlayer player) {
        return Perms.metaInt(player, "evbeno.afk.daily_cap_minutes",
                ConfigManager.afkPoints().defaultDailyCapMinutes, false);
    }

    /** Secondes AFK restantes sur le crédit du jour, pour l'affichage. */
    public static long secondsLeftToday(ServerPlayer player) {
        PlayerProgress pr = ProgressionStore.get(player.getUUID());
        rollDay(pr, ConfigManager.afkPoints());
        // Rounds up, so 0.4 s left shows as 1 s; never negative once the cap is exceeded.
        return Math.max(0, (long) Math.ceil(capMinutes(player) * 60.0 - pr.afkSecondsToday));
    }

    /** "3" pour 3.0, "1.5" pour 1.5 — jamais de bruit de flottant à l'écran. */
    public static String number(double v) {
        // Whole values print without decimals. Others use two decimals with trailing zeros
        // removed: 1.50 → "1.5", 0.25 → "0.25".
        if (v == Math.rint(v)) {
            return Long.toString((long) v);
        }
        return String.format(Locale.ROOT, "%.2f", v).replaceAll("\\.?0+$", "");
    }

    /** Nettoyage de déconnexion : le progrès et le crédit du jour sont
     *  persistés dans ProgressionStore. */
    public static void forget(UUID id) {
        // IP_ACCOUNTS is kept on purpose: gateway detection counts accounts since boot.
        LAST_EARN.remove(id);
        LAST_BAR.remove(id);
        // L'IP n'est plus tenue par ce compte.
        IP_EARNER.values().removeIf(id::equals);
    }
}
