/*
 * Credits active playtime and progression points each server tick, turns a rising points total
 * into rank-ups with rewards and announcements, and handles prestige resets. tickPlayer keeps a
 * snapshot of each player's position and view in TRACKS and counts the player as active while the
 * last change lies within the configured gate. On each active tick it adds to the stored progress
 * and calls checkRankUp. The rank helpers read the ladder from ConfigManager on every call.
 * Entries in TRACKS are removed only by forget.
 */
package fr.evbeno.core.server;

import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.ProgressionConfigFile;
import fr.evbeno.core.config.RankLadderConfigFile;
import fr.evbeno.core.data.PlayerProgress;
import fr.evbeno.core.data.ProgressionStore;
import fr.evbeno.core.util.LegacyText;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * Logique serveur de la progression : credite le temps de jeu actif, gere la
 * detection des ups de rang et le prestige.
 *
 * <p>Appelee a chaque tick par joueur ({@link #tickPlayer}).
 */
public final class ProgressionService {

    private ProgressionService() {}

    /**
     * Last observed position and view angles of a player, plus the server tick at which they last
     * changed by more than the thresholds.
     */
    private static final class Track {
        double x, y, z; float yaw, pitch; int lastActiveTick;
    }

    /**
     * Keyed by player UUID; being a ConcurrentHashMap, it lets tickPlayer and forget touch it
     * without external locking.
     */
    private static final Map<UUID, Track> TRACKS = new ConcurrentHashMap<>();
    /**
     * Smallest change in a coordinate, in blocks, that counts as activity; finer jitter is
     * ignored.
     */
    private static final double POS_EPS = 0.01;
    private static final float ROT_EPS = 1.0f;

    /** Credite a chaque tick serveur si le joueur est "actif". */
    public static void tickPlayer(ServerPlayer p, int serverTick) {
        ProgressionConfigFile cfg = ConfigManager.progression();
        UUID id = p.getUUID();
        Track tr = TRACKS.get(id);
        // First tick seen for this player: seed the snapshot and mark them active now, so they
        // earn from this very tick.
        if (tr == null) {
            tr = new Track();
            tr.x = p.getX(); tr.y = p.getY(); tr.z = p.getZ();
            tr.yaw = p.getYRot(); tr.pitch = p.getXRot();
            tr.lastActiveTick = serverTick;
            TRACKS.put(id, tr);
        }

        // Detection d'activite : position ou regard qui change.
        boolean moved = Math.abs(p.getX() - tr.x) > POS_EPS
                || Math.abs(p.getY() - tr.y) > POS_EPS
                || Math.abs(p.getZ() - tr.z) > POS_EPS
                || Math.abs(p.getYRot() - tr.yaw) > ROT_EPS
                || Math.abs(p.getXRot() - tr.pitch) > ROT_EPS;
        // Only a real change refreshes the snapshot. Because comparisons are made against the last
        // recorded position rather than the previous tick, slow drift of under 0.01 per tick still
        // adds up and eventually counts.
        if (moved) {
            tr.x = p.getX(); tr.y = p.getY(); tr.z = p.getZ();
            tr.yaw = p.getYRot(); tr.pitch = p.getXRot();
            tr.lastActiveTick = serverTick;
        }

        // Gate in ticks, at 20 ticks per second and at least one second. For example,
        // activityGateSeconds = 30 gives 600: a player idle for 600 ticks still earns, and at 601
        // stops until they move. A zero or negative setting becomes 20 ticks.
        int gateTicks = Math.max(1, cfg.activityGateSeconds) * 20;
        boolean active = (serverTick - tr.lastActiveTick) <= gateTicks;
        if (!active) return;

        PlayerProgress pr = ProgressionStore.get(id);
        pr.activePlaytimeTicks++;
        pr.pp += cfg.ppPerTick();

        // Garder le dernier nom connu.
        pr.name = p.getGameProfile().getName();
        // Runs on every active tick; rewards are granted only when the rank index climbs above
        // lastRewardedRank.
        ProgressionStore.markDirty();
        checkRankUp(p);
    }

    /** Detecte tout ou partie de ups et applique recompenses + (optionnel) annonce. */
    public static void checkRankUp(ServerPlayer player) {
        PlayerProgress pr = ProgressionStore.get(player.getUUID());
        int idx = rankIndex(pr.pp);

        // A negative mark means progress never checked. The current rank is recorded as already
        // rewarded, so ranks reached earlier grant nothing.
        if (pr.lastRewardedRank < 0) {          // premier passage : ne pas retro-recompenser
            pr.lastRewardedRank = idx;
            ProgressionStore.markDirty();
            return;
        }
        boolean any = false;
        // Advances one rank at a time, so a jump over several thresholds runs each rank's rewards
        // and announcement in order. If idx falls below the mark because points were removed, the
        // loop does nothing and the higher mark stays, so those ranks are not paid again.
        while (pr.lastRewardedRank < idx) {
            pr.lastRewardedRank++;
            RankLadderConfigFile.Rank r = rankAt(pr.lastRewardedRank);
            RewardCommands.run(player, r.rewardCommands);
            announceRankUp(player, r);
            any = true;
        }
        // Saving, the cosmetic unlock check and the counter run once per call, not once per rank
        // gained.
        if (any) {
            ProgressionStore.markDirty();
            CosmeticsService.checkUnlocks(player);
            UsageStats.inc("rank.up");
        }
    }

    private static void announceRankUp(ServerPlayer player, RankLadderConfigFile.Rank r) {
        String extra = (r.rewardText == null || r.rewardText.isEmpty()) ? "" : " &7- &r" + r.rewardText;
        player.sendSystemMessage(LegacyText.parse("&d&l\u2726 Nouveau rang : " + r.name + extra));
        // The personal message is always sent; the server-wide one only when broadcastRankUp is
        // set.
        if (ConfigManager.ranks().broadcastRankUp) {
            player.server.getPlayerList().broadcastSystemMessage(
                    LegacyText.parse("&d\u2726 &f" + player.getGameProfile().getName()
                            + " &7atteint le rang " + r.name + " &7!"), false);
        }
    }

    /** Oublie le suivi d'un joueur. */
    public static void forget(UUID id) {
        TRACKS.remove(id);
    }

    // ----------------------------------------------------------------- helpers

    /** Index du rang correspondant a un total de PP (dernier seuil atteint). */
    public static int rankIndex(double pp) {
        RankLadderConfigFile ladder = ConfigManager.ranks();
        if (ladder.ranks == null || ladder.ranks.isEmpty()) return 0;
        // Relies on ascending thresholds: the scan stops at the first threshold above pp and keeps
        // the previous index. With thresholds 0, 100, 500 and pp 250, it stops at 500 and returns
        // 1. Points below the first threshold still give 0.
        int idx = 0;
        for (int i = 0; i < ladder.ranks.size(); i++) {
            if (pp >= ladder.ranks.get(i).thresholdPp) idx = i; else break;
        }
        return idx;
    }

    public static RankLadderConfigFile.Rank rankAt(int i) {
        RankLadderConfigFile ladder = ConfigManager.ranks();
        if (ladder.ranks == null || ladder.ranks.isEmpty()) return new RankLadderConfigFile.Rank();
        // Out-of-range indexes are clamped to the ladder, so -1 gives the first rank and an index
        // that is too large gives the last.
        return ladder.ranks.get(Math.max(0, Math.min(i, ladder.ranks.size() - 1)));
    }

    /** Seuil du rang suivant, ou -1 si au max. */
    public static long nextThreshold(int i) {
        RankLadderConfigFile ladder = ConfigManager.ranks();
        // Returns -1 for the last index or beyond, so callers can tell there is no next threshold.
        if (ladder.ranks == null || i >= ladder.ranks.size() - 1) return -1;
        return ladder.ranks.get(i + 1).thresholdPp;
    }

    public static boolean isMaxRank(int i) {
        return i >= ConfigManager.ranks().maxIndex();
    }

    // ------------------------------------------------------------------ admin

    public static void addPp(UUID id, double delta) {
        PlayerProgress pr = ProgressionStore.get(id);
        // Points can drop but never below zero. Rank is not rechecked here, so rewards for a
        // raised total arrive on the player's next active tick through checkRankUp.
        pr.pp = Math.max(0.0, pr.pp + delta);
        ProgressionStore.markDirty();
    }

    public static void setPp(UUID id, double value) {
        PlayerProgress pr = ProgressionStore.get(id);
        pr.pp = Math.max(0.0, value);
        ProgressionStore.markDirty();
    }

    // ----------------------------------------------------------------- prestige

    /** Passe un prestige si le joueur est au rang max. Retourne true si reussi. */
    public static boolean prestige(ServerPlayer player) {
        PlayerProgress pr = ProgressionStore.get(player.getUUID());
        if (!isMaxRank(rankIndex(pr.pp))) return false;
        RankLadderConfigFile ladder = ConfigManager.ranks();

        // Clamps the configured floor between 0 and maxIndex(). For example, a floor of 1 on
        // thresholds 0, 100, 500 resets points to 100.
        int floor = Math.max(0, Math.min(ladder.prestigeFloorIndex, ladder.maxIndex()));
        pr.prestige++;
        pr.pp = rankAt(floor).thresholdPp;       // reset au rang-plancher
        // Setting the mark to the floor keeps checkRankUp from paying the floor rank or lower
        // ranks again; ranks above it are paid again as points climb back.
        pr.lastRewardedRank = floor;
        ProgressionStore.markDirty();

        RewardCommands.run(player, ladder.prestigeRewardCommands);
        String extra = (ladder.prestigeRewardText == null || ladder.prestigeRewardText.isEmpty())
                ? "" : " &7- &r" + ladder.prestigeRewardText;
        player.sendSystemMessage(LegacyText.parse("&d&l\u2726 PRESTIGE " + pr.prestige + " !" + extra));
        // Unlike rank-ups, a prestige is always broadcast to every player.
        player.server.getPlayerList().broadcastSystemMessage(
                LegacyText.parse("&d&l\u2726 &f" + player.getGameProfile().getName()
                        + " &da prestige ! &e\u2726 x" + pr.prestige), false);
        CosmeticsService.checkUnlocks(player);
        UsageStats.inc("prestige");
        return true;
    }
}
