/*
 * Chooses and orders FTB Quests chapters and quests for a guide. resolve builds a deduplicated
 * chapter list: first explicit filenames in caller order, then the chapters of matching groups
 * sorted by index. sequence cuts that list at a chosen chapter, and choices lists chapters that
 * have required tasks. The second half orders the quests inside one chapter. placed merges the
 * chapter's own quests with its quest links, and ordered sorts them by local prerequisite depth,
 * then by position.
 */
package fr.evbeno.core.quest;

import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.ChapterGroup;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestLink;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Resolution du perimetre d'un guide FTB Quests : liste, choix, ordre. */
public final class QuestGuideChapters {

    private QuestGuideChapters() {
    }

    /** Chapitres designes par filenames et/ou nom/code de groupe, dedupliques. */
    public static List<Chapter> resolve(BaseQuestFile file, List<String> filenames, String group) {
        List<Chapter> out = new ArrayList<>();
        // A null file yields an empty list, not null.
        if (file == null) return out;

        // Unknown or blank names are skipped; duplicates are dropped, keeping the first
        // occurrence.
        for (String name : filenames) {
            Chapter c = byFilename(file, name);
            if (c != null && !out.contains(c)) out.add(c);
        }
        if (group != null && !group.isBlank()) {
            for (ChapterGroup g : file.getChapterGroups()) {
                if (matches(g, group.trim())) {
                    // Group chapters follow any filename chapters, sorted by their in-group index.
                    for (Chapter c : sorted(g)) {
                        if (!out.contains(c)) out.add(c);
                    }
                }
            }
        }
        return out;
    }

    /**
     * Slice a partir d'un chapitre choisi, sinon la liste resolue telle quelle.
     * Si le choisi n'appartient pas aux chapitres designes, il est renvoye seul.
     */
    public static List<Chapter> sequence(BaseQuestFile file, List<String> filenames, String group, String chosen) {
        List<Chapter> path = resolve(file, filenames, group);
        // With no chosen chapter, the whole resolved list is returned.
        if (chosen == null || chosen.isBlank()) return path;
        Chapter c = byFilename(file, chosen);
        if (c == null) return path;
        int i = path.indexOf(c);
        // Example: path [A, B, C] with chosen B gives [B, C]; a chosen D outside the path gives
        // [D]. The subList view is copied, so callers get an independent list.
        return i >= 0 ? new ArrayList<>(path.subList(i, path.size())) : new ArrayList<>(List.of(c));
    }

    /**
     * Chapitres proposables au choix, limites a ceux qui ont des etapes.
     * Groupes designes, ou tous les groupes si aucun.
     */
    public static List<Chapter> choices(BaseQuestFile file, List<String> groups) {
        List<Chapter> out = new ArrayList<>();
        if (file == null) return out;
        // A null list, an empty list (allMatch on an empty stream is true) or a list of only
        // blanks all mean every group.
        boolean all = groups == null || groups.stream().allMatch(String::isBlank);
        List<ChapterGroup> ordered = new ArrayList<>();
        if (all) {
            ordered.addAll(file.getChapterGroups());
        } else {
            // Groups are added in the caller's order, and each group is added once even if several
            // names match it.
            for (String wanted : groups) {
                for (ChapterGroup g : file.getChapterGroups()) {
                    if (!wanted.isBlank() && matches(g, wanted.trim()) && !ordered.contains(g)) ordered.add(g);
                }
            }
        }
        for (ChapterGroup g : ordered) {
            for (Chapter c : sorted(g)) {
                if (!out.contains(c) && hasSteps(c)) out.add(c);
            }
        }
        return out;
    }

    public static Chapter byFilename(BaseQuestFile file, String name) {
        if (file == null || name == null || name.isBlank()) return null;
        for (Chapter c : file.getAllChapters()) {
            // Filenames match case-insensitively after trimming the wanted name; the first hit
            // wins.
            if (c.getFilename().equalsIgnoreCase(name.trim())) return c;
        }
        return null;
    }

    private static List<Chapter> sorted(ChapterGroup g) {
        List<Chapter> in = new ArrayList<>(g.getChapters());
        // Sorts a copy, so the group's own chapter list is left untouched.
        in.sort(Comparator.comparingInt(Chapter::getIndex));
        return in;
    }

    /** Vrai si le chapitre contient au moins une quete non optionnelle avec des taches. */
    private static boolean hasSteps(Chapter c) {
        for (Quest q : questsOf(c)) {
            // Optional quests, and quests without tasks, do not count as steps.
            if (!q.isOptional() && !q.getTasks().isEmpty()) return true;
        }
        return false;
    }

    private static boolean matches(ChapterGroup g, String wanted) {
        // The match tries the code string first, then the raw title with colour codes stripped,
        // then the rendered title, all case-insensitively.
        if (g.getCodeString().equalsIgnoreCase(wanted)) return true;
        return strip(g.getRawTitle()).equalsIgnoreCase(wanted)
                || strip(g.getTitle().getString()).equalsIgnoreCase(wanted);
    }

    private static String strip(String s) {
        // Removes colour and format codes written with & or §, e.g. "&aMain" becomes "Main".
        return s == null ? "" : s.replaceAll("[&§][0-9a-fk-orA-FK-OR]", "").trim();
    }

    // --- Position des quetes dans le chapitre -------------------------------

    /** Quetes d'un chapitre : saisies (x/y) et portails (quest_links, x/y). */
    public static List<Quest> questsOf(Chapter chapter) {
        return new ArrayList<>(placed(chapter).keySet());
    }

    /**
     * Ordre de lecture par profondeur de prerequis (puis y, puis x), les quetes
     * isolees en queue. Les prerequis hors chapitre sont ignores.
     */
    public static List<Quest> ordered(Chapter chapter) {
        Map<Quest, double[]> pos = placed(chapter);
        Set<Long> ids = new HashSet<>();
        // Only quests placed in this chapter count as local, and ids outside this set are ignored
        // as prerequisites.
        for (Quest q : pos.keySet()) ids.add(q.id);
        Set<Long> hasDependents = new HashSet<>();
        for (Quest q : pos.keySet()) {
            // Collects the ids of quests that at least one local quest depends on.
            for (Quest d : localDeps(q, ids)) hasDependents.add(d.id);
        }

        Map<Long, Integer> depth = new HashMap<>();
        for (Quest q : pos.keySet()) depth(q, ids, depth, new HashSet<>());

        List<Quest> out = new ArrayList<>(pos.keySet());
        // Isolated quests (no local prerequisites and no local dependents) get key 1 and sort
        // last. Example: B depends on A and C stands alone, so A (depth 0), then B (depth 1), then
        // C.
        out.sort(Comparator
                .comparingInt((Quest q) -> (localDeps(q, ids).isEmpty() && !hasDependents.contains(q.id)) ? 1 : 0)
                .thenComparingInt(q -> depth.getOrDefault(q.id, 0))
                .thenComparingDouble(q -> pos.get(q)[1])
                .thenComparingDouble(q -> pos.get(q)[0]));
        return out;
    }

    private static Map<Quest, double[]> placed(Chapter chapter) {
        Map<Quest, double[]> out = new LinkedHashMap<>();
        // putIfAbsent makes a quest's own position win over any link position for the same quest.
        for (Quest q : chapter.getQuests()) out.putIfAbsent(q, new double[] { q.getX(), q.getY() });
        for (QuestLink link : chapter.getQuestLinks()) {
            // Links bring in quests from other chapters at the link's coordinates.
            link.getQuest().ifPresent(q -> out.putIfAbsent(q, new double[] { link.getX(), link.getY() }));
        }
        return out;
    }

    private static List<Quest> localDeps(Quest q, Set<Long> ids) {
        List<Quest> out = new ArrayList<>();
        q.streamDependencies().forEach(o -> {
            // Only dependencies that are quests placed in this chapter are kept.
            if (o instanceof Quest d && ids.contains(d.id)) out.add(d);
        });
        return out;
    }

    private static int depth(Quest q, Set<Long> ids, Map<Long, Integer> memo, Set<Long> visiting) {
        Integer known = memo.get(q.id);
        if (known != null) return known;
        if (!visiting.add(q.id)) return 0; // cycle de donnees FTB Quests : couper
        int d = 0;
        for (Quest dep : localDeps(q, ids)) {
            // Depth is the longest chain of local prerequisites: if C depends on B and B on A,
            // depth(C) = 1 + (1 + 0) = 2.
            d = Math.max(d, 1 + depth(dep, ids, memo, visiting));
        }
        // Removing the id keeps the set limited to the current path, so a shared prerequisite
        // reached by another branch is not mistaken for a cycle.
        visiting.remove(q.id);
        memo.put(q.id, d);
        return d;
    }
}
