package fr.evbeno.core.server;

import dev.architectury.event.EventResult;
import dev.ftb.mods.ftbquests.events.ObjectCompletedEvent;
import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.reward.Reward;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.QuestGuideConfigFile;
import fr.evbeno.core.data.QuestGuideStore;
import fr.evbeno.core.quest.QuestGuideChapters;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Reclame tout seul les recompenses des quetes completees qui font partie
 * des pistes suivies par le joueur, des la fin de la quete.
 *
 * <p>Inactif quand le guide ou {@code autoClaimRewards} est coupe dans la
 * configuration, ou quand le joueur a coupe l'option.
 */
public final class QuestGuideRewards {

    /**
     * Together with synchronized, this keeps the listener from being added twice when register is
     * called more than once.
     */
    private static boolean registered;

    private QuestGuideRewards() {}

    /** S'abonne a l'evenement une seule fois. */
    public static synchronized void register() {
        if (registered) return;
        registered = true;
        ObjectCompletedEvent.QUEST.register(event -> {
            Quest quest = event.getQuest();
            TeamData data = event.getData();
            // The members are copied when the event fires, so later changes to the online list do
            // not affect this claim.
            List<ServerPlayer> members = List.copyOf(event.getOnlineMembers());
            // When no member is online, nothing is claimed now; the login catch-up handles it
            // later.
            if (members.isEmpty()) return EventResult.pass();
            // Reclamation differee via la file de taches du serveur.
            members.get(0).server.execute(() -> claimFor(data, quest, members));
            return EventResult.pass();
        });
        EvbenoCore.LOGGER.info("[EvbenoCore] Quetes : reclamation automatique branchee.");
    }

    /** Distribue au joueur les recompenses de cette quete qui ne le sont pas deja. */
    private static void claimFor(TeamData data, Quest quest, List<ServerPlayer> players) {
        // The config is read when the claim runs, not when the quest was completed.
        QuestGuideConfigFile cfg = ConfigManager.questGuide();
        // Brique desactivee, ou option globale coupee : rien ne bouge.
        if (!cfg.enabled || !cfg.autoClaimRewards) return;

        BaseQuestFile file = quest.getQuestFile();
        for (ServerPlayer p : players) {
            // Skips players who disconnected between the event and the queued task.
            if (p.isRemoved()) continue;
            if (!QuestGuideStore.autoClaim(p.getUUID())) continue;
            // On ne tire que les quetes des pistes suivies par le joueur.
            if (!tracked(file, cfg, p.getUUID()).contains(quest.id)) continue;
            claimAll(data, quest, p);
        }
    }

    /**
     * Rattrapage : reclame les recompenses des quetes deja completees des
     * pistes suivies qui n'ont pas encore ete reclamees.
     */
    public static void catchUp(ServerPlayer player) {
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        if (file == null || player.isRemoved()) return;
        // Only the player's own opt-in is checked here; callers test the config switches before
        // calling.
        if (!QuestGuideStore.autoClaim(player.getUUID())) return;
        QuestGuideConfigFile cfg = ConfigManager.questGuide();
        TeamData data = file.getOrCreateTeamData(player);
        if (data == null) return;
        int claimed = 0;
        for (Long id : tracked(file, cfg, player.getUUID())) {
            Quest q = file.getQuest(id);
            if (q != null && data.isCompleted(q)) claimed += claimAll(data, q, player);
        }
        // Ne jase que quand il y a quelque chose a dire.
        if (claimed > 0) {
            EvbenoCore.LOGGER
                    .info("[EvbenoCore] Quetes : {} recompense(s) rattrapee(s) pour {}.",
                            claimed, player.getGameProfile().getName());
        }
    }

    /**
     * Verifie qu'un chapitre figure bien parmi les choix d'une piste avant
     * d'accepter de le memoriser. Un chapitre vide (parcours conseille) est
     * toujours accepte.
     */
    public static boolean isChoosable(QuestGuideConfigFile.Track track, String chapter) {
        if (track == null) return false;
        // A blank chapter means the recommended route and needs no quest file.
        if (chapter == null || chapter.isBlank()) return true;
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        // Without a loaded quest file no named chapter can be checked, so it is refused.
        if (file == null) return false;
        Chapter c = QuestGuideChapters.byFilename(file, chapter);
        return c != null && QuestGuideChapters.choices(file, track.choices).contains(c);
    }

    /** Reclame les recompenses de la quete pas encore reclamees ; retourne leur nombre. */
    private static int claimAll(TeamData data, Quest quest, ServerPlayer player) {
        int n = 0;
        for (Reward r : quest.getRewards()) {
            // Rewards excluded from claim-all are left for the player to take by hand.
            if (r.getExcludeFromClaimAll()) continue;
            // Rewards already claimed are skipped, so repeated catch-ups count only new claims.
            if (data.isRewardClaimed(player.getUUID(), r)) continue;
            try {
                data.claimReward(player, r, true);
                n++;
            } catch (Exception e) {
                EvbenoCore.LOGGER.warn(
                        "[EvbenoCore] Quetes : recompense {} de {} non reclamee : {}",
                        r.getCodeString(), quest.getCodeString(), e.toString());
            }
        }
        return n;
    }

    /** Ids des quetes que ses pistes font suivre au joueur. */
    private static Set<Long> tracked(BaseQuestFile file, QuestGuideConfigFile cfg, UUID player) {
        Set<Long> out = new HashSet<>();
        if (file == null || cfg.tracks == null) return out;
        Map<String, String> chosen = QuestGuideStore.chosen(player);
        for (QuestGuideConfigFile.Track t : cfg.tracks) {
            if (t == null) continue;
            List<String> chapters = t.chapters == null ? List.of() : t.chapters;
            // chosen.get may be null when the player made no choice on this track.
            for (Chapter c : QuestGuideChapters.sequence(file, chapters, t.group, chosen.get(t.id)))
                for (Quest q : QuestGuideChapters.questsOf(c)) out.add(q.id);
        }
        return out;
    }
}
