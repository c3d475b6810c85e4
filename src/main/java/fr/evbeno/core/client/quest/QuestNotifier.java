package fr.evbeno.core.client.quest;

import fr.evbeno.core.client.RcGui;
import fr.evbeno.core.client.i18n.Tr;
import fr.evbeno.core.util.Da;
import fr.evbeno.core.util.LegacyText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * Celebre la progression : action-bar et son a chaque tache accomplie, grand titre et message
 * clair quand la quete entiere est validee — ainsi meme sans ouvrir le guide, on sait qu'un
 * objectif vient d'etre atteint. Tout se calcule en cache client.
 *
 * Le PREMIER passage ne dit rien (on synchronise juste l'etat) : on peut entrer dans une partie
 * ou cent quetes sont deja faites sans etre noye.
 */
final class QuestNotifier {

    /**
     * Both maps are keyed by trackId: the quest last seen on that line and how many of its tasks
     * were done.
     */
    private static final Map<String, Long> QUEST = new HashMap<>();
    private static final Map<String, Integer> DONE = new HashMap<>();

    private QuestNotifier() {
    }

    /**
     * After a reset, the next observe call is again a silent first pass.
     */
    static void reset() {
        QUEST.clear();
        DONE.clear();
    }

    /** Un choix de lignee change la quete de la piste sans rien terminer : son prochain passage est muet, comme le premier. */
    static void forget(String trackId) {
        QUEST.remove(trackId);
        DONE.remove(trackId);
    }

    /** A appeler a chaque rafraichissement avec l'etat courant. */
    static void observe(List<QuestGuideClient.Section> sections) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is recorded without a player, so the first pass that has one stays silent.
        if (mc.player == null) return;
        for (QuestGuideClient.Section s : sections) {
            int done = 0;
            for (QuestGuideClient.Task t : s.tasks()) if (t.done()) done++;
            // put returns the previous value, so both snapshots are updated before any continue
            // below.
            Long before = QUEST.put(s.trackId(), s.questId());
            Integer doneBefore = DONE.put(s.trackId(), done);
            if (before == null) continue; // premier passage : on garde la photo, on ne celebre pas

            if (before != s.questId()) {
                /* La quete suivie sur cette ligne a change : la precedente est terminee. */
                mc.gui.setTitle(LegacyText.parse(Tr.t("&6Quête terminée !")));
                mc.gui.setSubtitle(s.needsChoice()
                        ? LegacyText.parse(Tr.t("&eChoisis ta prochaine lignée"))
                        : Component.literal(Tr.t("Suivante : ")).append(s.quest()));
                mc.gui.setTimes(5, 50, 15);
                RcGui.playUi(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 1f);
                mc.player.displayClientMessage(Da.info(LegacyText.parse(Tr.t("&6[Quêtes] &aQuête terminée. &7Nouvel objectif : &f"))
                        .append(s.quest())), false);
                // A finished quest skips the task chime below.
                continue;
            }
            // Only a rise in the count is announced; a lower count just updates the snapshot.
            if (doneBefore != null && done > doneBefore) {
                RcGui.playUi(SoundEvents.EXPERIENCE_ORB_PICKUP, 1.2f);
                /* ✔ et compte des taches, suivis du nom de la quete. */
                mc.player.displayClientMessage(Da.bar(LegacyText.parse(Tr.t("&a✔ Objectif accompli ") + "&7(" + done + "/" + s.tasks().size() + ") &f").append(s.quest())), true);
            }
        }
    }
}
