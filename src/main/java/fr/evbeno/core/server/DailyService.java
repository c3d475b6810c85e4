package fr.evbeno.core.server;

import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.DailyRewardsConfigFile;
import fr.evbeno.core.data.PlayerProgress;
import fr.evbeno.core.data.ProgressionStore;
import fr.evbeno.core.util.LegacyText;

import java.time.LocalDate;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/**
 * Recompenses quotidiennes pilotees par la config des recompenses quotidiennes.
 *
 * <p>Algorithme :</p>
 * <ul>
 *   <li>refus si deja reclame aujourd'hui ;</li>
 *   <li>streak +1 si la derniere reclamation est hier, sinon reset a 1 ;</li>
 *   <li>recompense du jour J issue du cycle, J = (streak - 1) mod taille du cycle ;</li>
 *   <li>jalons appliques en bonus si streak est exactement ce palier.</li>
 * </ul>
 */
public final class DailyService {

    private DailyService() {}

    public enum Result { CLAIMED, ALREADY }

    private static String today() {
        // ISO date ("yyyy-MM-dd") in the system default time zone, so the daily rollover follows
        // the server clock. It is compared to lastDailyDay as plain strings.
        return LocalDate.now().toString();
    }

    /** Le joueur peut-il reclamer aujourd'hui ? */
    public static boolean canClaim(PlayerProgress pr) {
        // A null progress can never claim.
        return pr != null && !today().equals(pr.lastDailyDay);
    }

    /** Streak qui serait obtenu a la prochaine reclamation (sans effet de bord). */
    public static int previewStreak(PlayerProgress pr) {
        if (pr.lastDailyDay == null || pr.lastDailyDay.isEmpty()) {
            return 1;
        }
        try {
            LocalDate last = LocalDate.parse(pr.lastDailyDay);
            LocalDate now = LocalDate.now();
            if (last.equals(now)) {
                return Math.max(1, pr.streak); // deja fait
            }
            // Only a claim dated exactly yesterday extends the streak. A gap, a future date or an
            // unparsable value restarts at 1.
            if (last.plusDays(1).equals(now)) {
                return pr.streak + 1;
            }
            return 1;
        } catch (Exception e) {
            return 1;
        }
    }

    /** Position dans le cycle (0-based) pour un streak donne. */
    public static int cycleDayFor(int streak) {
        int size = ConfigManager.dailyRewards().cycleSize();
        // Streaks below 1 count as 1. With a cycle size of 7, streak 1 gives day 0 and streak 9
        // gives (9 - 1) % 7 = 1.
        return ((Math.max(1, streak) - 1) % size);
    }

    /** Reclame la recompense du jour. */
    public static Result claim(ServerPlayer player) {
        PlayerProgress pr = ProgressionStore.get(player.getUUID());
        if (!canClaim(pr)) {
            player.sendSystemMessage(LegacyText.parse("&eTu as deja reclame ta recompense aujourd'hui. Reviens demain !"));
            return Result.ALREADY;
        }

        // Must run before lastDailyDay is overwritten, since previewStreak reads the previous
        // claim date.
        pr.streak = previewStreak(pr);
        pr.lastDailyDay = today();
        int dayIdx = cycleDayFor(pr.streak);
        pr.cyclePos = dayIdx;

        DailyRewardsConfigFile cfg = ConfigManager.dailyRewards();
        // The index is clamped to the list's last element.
        DailyRewardsConfigFile.Day day = cfg.cycle.get(Math.min(dayIdx, cfg.cycle.size() - 1));
        grant(player, day.pp, day.commands);

        player.sendSystemMessage(LegacyText.parse("&a&l✦ Recompense quotidienne reclamee !"));
        player.sendSystemMessage(LegacyText.parse(
                "&7" + day.label + " &8- &r" + day.reward
                        + " &8| serie : &e" + pr.streak + " j"));

        // Jalon eventuel pour CE streak
        if (cfg.milestones != null) {
            for (DailyRewardsConfigFile.Milestone m : cfg.milestones) {
                // Exact equality: a milestone is paid only on the claim where the streak equals
                // it, never again after a reset.
                if (m.streak == pr.streak) {
                    grant(player, m.pp, m.commands);
                    player.sendSystemMessage(LegacyText.parse(
                            "&6&l✦ Jalon atteint ! &r" + m.label + " &8- &r" + m.reward));
                }
            }
        }

        // Rank and cosmetic checks come after every PP grant of this claim, so thresholds crossed
        // by the reward and milestones take effect right away.
        ProgressionStore.markDirty();
        ProgressionService.checkRankUp(player);
        CosmeticsService.checkUnlocks(player);
        UsageStats.inc("daily.claim");
        OnboardingService.event(player, "DAILY_CLAIMED");
        return Result.CLAIMED;
    }

    private static void grant(ServerPlayer player, long pp, List<String> commands) {
        // Zero PP skips addPp; any other value, negative included, is passed on.
        if (pp != 0) {
            ProgressionService.addPp(player.getUUID(), pp);
        }
        RewardCommands.run(player, commands);
    }
}
