package fr.evbeno.core.server;

import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.data.GradeStore;
import fr.evbeno.core.tutorial.TutorialService;
import fr.evbeno.core.util.Da;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Moteur commun à toutes les téléportations : warmup, annulation au coup,
 * cooldown par joueur et mémorisation du point de retour pour {@code /back}.
 */
public final class TeleportService {

    public static final String PREFIX = "§7[Evbeno Core] ";

    /** Déplacement (au carré) toléré avant d'annuler le warmup. */
    private static final double MOVE_LIMIT_SQR = 0.1D;

    @FunctionalInterface
    public interface Action {
        /** Exécute le téléport. Retourne false s'il n'a pas pu partir. */
        boolean run(ServerPlayer player);
    }

    private static final class Pending {
        final String label;
        final Vec3 start;
        final boolean cooldown;
        final Action action;
        int ticksLeft;

        Pending(String label, Vec3 start, boolean cooldown, Action action, int ticks) {
            this.label = label;
            this.start = start;
            this.cooldown = cooldown;
            this.action = action;
            this.ticksLeft = ticks;
        }
    }

    /**
     * One pending teleport per player id. A new request replaces any earlier one.
     */
    private static final Map<UUID, Pending> PENDING = new ConcurrentHashMap<>();
    /**
     * Holds wall-clock deadlines in milliseconds. Entries are never removed here; a past deadline
     * simply reads as 0 seconds left.
     */
    private static final Map<UUID, Long> COOLDOWN_UNTIL = new ConcurrentHashMap<>();
    /** Fin du délai de combat (dégâts infligés par une créature) de chaque joueur. */
    private static final Map<UUID, Long> COMBAT_UNTIL = new ConcurrentHashMap<>();

    /** Le point de mort est considéré valable quelques secondes après réapparition. */
    private static final int RESPAWN_GUARD_TICKS = 100;
    /**
     * Holds server tick counts, not milliseconds. The value is Long.MAX_VALUE from death until
     * respawn.
     */
    private static final Map<UUID, Long> DEATH_GUARD_UNTIL = new ConcurrentHashMap<>();

    private TeleportService() {}

    /**
     * Demande un téléport. {@code cooldown} soumet l'action au délai de
     * réutilisation. Les dispensés (bypass) partent sans attente.
     */
    public static boolean request(ServerPlayer player, String label,
                                  boolean cooldown, Action action) {
        // Checked before the bypass test, so even exempt players are refused during the tutorial.
        if (TutorialService.inTutorial(player)) {
            send(player, "§cPas de teleportation pendant le tutoriel.");
            return false;
        }
        boolean bypass = Perms.bypass(player);

        if (!bypass) {
            long combat = combatLeftSeconds(player);
            if (combat > 0) {
                send(player, "§cTu es en combat. Réessaie dans §f" + human(combat) + "§c.");
                return false;
            }
            // The combat window always applies to non-exempt players. The cooldown applies only
            // when the caller asks for it.
            long wait = cooldown ? cooldownLeftSeconds(player) : 0;
            if (wait > 0) {
                send(player, "§cTeleportation disponible dans §f" + human(wait) + "§c.");
                return false;
            }
        }

        int warmup = bypass ? 0 : Perms.warmupSeconds(player);
        if (warmup <= 0) {
            // Drops any older warmup so it cannot fire after this immediate teleport.
            PENDING.remove(player.getUUID());
            return perform(player, cooldown, action);
        }

        // The warmup is counted in ticks at 20 per second, so 3 s gives 60 ticks.
        PENDING.put(player.getUUID(),
                new Pending(label, player.position(), cooldown, action, warmup * 20));
        send(player, "§7Teleportation vers §f" + label + "§7 dans §f" + warmup + " s§7, ne bouge pas.");
        return true;
    }

    /** Appelé chaque tick : annule si bougé, sinon réalise à échéance. */
    public static void tick(MinecraftServer server) {
        if (PENDING.isEmpty()) return;
        Iterator<Map.Entry<UUID, Pending>> it = PENDING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Pending> e = it.next();
            ServerPlayer player = server.getPlayerList().getPlayer(e.getKey());
            Pending p = e.getValue();
            // An offline or dead player loses the warmup without any message.
            if (player == null || !player.isAlive()) {
                it.remove();
                continue;
            }
            // Movement is measured from the position captured at request time, not from the
            // previous tick.
            if (player.position().distanceToSqr(p.start) > MOVE_LIMIT_SQR) {
                it.remove();
                send(player, "§cTeleportation annulee, tu as bouge.");
                player.displayClientMessage(Component.empty(), true);
                continue;
            }
            // The counter is decremented before the test, so a 60-tick warmup performs on the 60th
            // tick.
            p.ticksLeft--;
            if (p.ticksLeft <= 0) {
                it.remove();
                player.displayClientMessage(Component.empty(), true);
                perform(player, p.cooldown, p.action);
                continue;
            }
            // The bar refreshes only on whole seconds. With 60 ticks the first update comes at 40
            // and shows "2 s".
            if (p.ticksLeft % 20 == 0) {
                player.displayClientMessage(
                        Da.bar(Component.literal("§eTeleportation vers §f" + p.label
                                + "§e dans §f" + (p.ticksLeft / 20) + " s")), true);
            }
        }
    }

    private static boolean perform(ServerPlayer player, boolean cooldown, Action action) {
        // The position is taken before the action runs so /back returns to the departure point. A
        // failed action leaves both the back point and the cooldown untouched.
        GradeStore.Location before = GradeStore.Location.of(player);
        if (!action.run(player)) return false;
        GradeStore.setBack(player, before);
        // Bypass is checked again here because it is evaluated at completion, not at request time.
        if (cooldown && !Perms.bypass(player)) {
            int seconds = Perms.cooldownSeconds(player);
            if (seconds > 0) {
                COOLDOWN_UNTIL.put(player.getUUID(),
                        System.currentTimeMillis() + seconds * 1000L);
            }
        }
        return true;
    }

    /**
     * Appelé à chaque coup reçu : annule un warmup en cours et, si le coup vient
     * d'une créature, ouvre la fenêtre de combat pendant laquelle la
     * téléportation est refusée.
     */
    public static void onDamage(ServerPlayer player, DamageSource source) {
        // Any damage cancels the warmup. Only a living attacker other than the player itself opens
        // the combat window.
        if (PENDING.remove(player.getUUID()) != null) {
            send(player, "§cTeleportation annulee, tu as pris des dégâts.");
            player.displayClientMessage(Component.empty(), true);
        }
        if (source.getEntity() instanceof LivingEntity attacker && attacker != player) {
            int seconds = ConfigManager.grades().combatSeconds;
            if (seconds > 0) {
                // Every qualifying hit pushes the deadline out again.
                COMBAT_UNTIL.put(player.getUUID(),
                        System.currentTimeMillis() + seconds * 1000L);
            }
        }
    }

    /** Mémorise le point de mort (/back) si le joueur n'est pas tombé dans le vide. */
    public static void onDeath(ServerPlayer player) {
        PENDING.remove(player.getUUID());
        COMBAT_UNTIL.remove(player.getUUID());
        // The back point and guard are set only when the height is above this level bound.
        // Otherwise the previous back point stays.
        if (player.getY() > player.level().getMinBuildHeight()) {
            GradeStore.setBack(player, GradeStore.Location.of(player));
            DEATH_GUARD_UNTIL.put(player.getUUID(), Long.MAX_VALUE);
        }
    }

    /** Arme la protection du point de mort à la réapparition. */
    public static void onRespawn(ServerPlayer player) {
        // This only arms an existing guard, one set by a recorded death. It switches from
        // unlimited to 100 ticks, which is 5 s at 20 ticks per second.
        DEATH_GUARD_UNTIL.computeIfPresent(player.getUUID(),
                (id, until) -> (long) player.server.getTickCount() + RESPAWN_GUARD_TICKS);
    }

    /**
     * Vrai si le point de mort enregistré doit être conservé. La protection dure
     * jusqu'à la réapparition, puis quelques secondes encore avant d'être levée.
     */
    public static boolean keepsDeathPoint(ServerPlayer player) {
        Long until = DEATH_GUARD_UNTIL.get(player.getUUID());
        if (until == null) return false;
        // An expired guard is removed lazily on the first check past its deadline.
        if (player.server.getTickCount() <= until) return true;
        DEATH_GUARD_UNTIL.remove(player.getUUID());
        return false;
    }

    public static void forget(UUID id) {
        // Only the warmup is cleared. Cooldown and combat deadlines survive a reconnect.
        PENDING.remove(id);
    }

    public static long combatLeftSeconds(ServerPlayer player) {
        return secondsUntil(COMBAT_UNTIL.get(player.getUUID()));
    }

    public static long cooldownLeftSeconds(ServerPlayer player) {
        return secondsUntil(COOLDOWN_UNTIL.get(player.getUUID()));
    }

    private static long secondsUntil(Long until) {
        if (until == null) return 0;
        long ms = until - System.currentTimeMillis();
        // Rounds up, so 1500 ms gives 2 s and 1 ms gives 1 s.
        return ms <= 0 ? 0 : (ms + 999) / 1000;
    }

    /** Formate une durée en "5s", "2min30s" ou "1h05min". */
    public static String human(long seconds) {
        // Examples: 150 gives "2min30s", 3900 gives "1h05min", 3630 gives "1h" because seconds are
        // dropped past an hour.
        if (seconds < 60) return seconds + "s";
        if (seconds < 3600) {
            long s = seconds % 60;
            return (seconds / 60) + "min" + (s > 0 ? String.format("%02ds", s) : "");
        }
        long m = (seconds % 3600) / 60;
        return (seconds / 3600) + "h" + (m > 0 ? String.format("%02dmin", m) : "");
    }

    public static void send(ServerPlayer player, String text) {
        player.sendSystemMessage(Da.info(Component.literal(PREFIX + text)));
    }
}
