/*
 * Builds up to three guide sections from the client's FTB Quests file and the player's team
 * progress, one section per server-sent track. For each track, read walks the track's chapter
 * sequence and keeps only required, visible quests that have tasks. It then picks the first
 * uncompleted quest the team can start, and build renders that quest's tasks, rewards, hint and
 * description as text components. A track with no such quest becomes a finished section instead.
 * choices separately lists selectable chapters with done/total counts, using the same
 * optional/task-less/hidden filter; read and choices both return empty lists when no quest file or
 * team data is loaded.
 */
package fr.evbeno.core.client.quest;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.ChapterGroup;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.task.AdvancementTask;
import dev.ftb.mods.ftbquests.quest.task.BiomeTask;
import dev.ftb.mods.ftbquests.quest.task.CheckmarkTask;
import dev.ftb.mods.ftbquests.quest.task.DimensionTask;
import dev.ftb.mods.ftbquests.quest.task.ItemTask;
import dev.ftb.mods.ftbquests.quest.task.KillTask;
import dev.ftb.mods.ftbquests.quest.task.LocationTask;
import dev.ftb.mods.ftbquests.quest.task.ObservationTask;
import dev.ftb.mods.ftbquests.quest.task.StructureTask;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.quest.task.XPTask;

import fr.evbeno.core.client.i18n.Tr;
import fr.evbeno.core.network.QuestGuideS2C;
import fr.evbeno.core.quest.QuestGuideChapters;
import fr.evbeno.core.util.LegacyText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.MutableComponent;

/** Reads ClientQuestFile into Section records (client-only). */
final class QuestGuideReader {

    /**
     * Caps how many tracks read turns into sections; any tracks beyond this are ignored.
     */
    private static final int MAX_SECTIONS = 3;
    /**
     * Upper bound on kept description lines, counted after braced and repeated blank lines are
     * dropped.
     */
    private static final int MAX_DESCRIPTION = 200;
    /**
     * Width passed to Font.split when fitting the short hint, together with the line limit below.
     */
    private static final int HUD_WIDTH = 150;
    private static final int HUD_HINT_LINES = 2;
    /**
     * Removes a leading default task-title prefix and its colon, so "Kill: Zombie" leaves "Zombie"
     * for the verb wording in action.
     */
    private static final java.util.regex.Pattern DEFAULT_PREFIX = java.util.regex.Pattern.compile(
            "^(Kill|Visit Dimension|Visit Biome|Find Structure|Observation|Location|Advancement|Stat|Stage)\\s*:\\s*");

    private QuestGuideReader() {}

    static List<QuestGuideClient.Section> read(List<QuestGuideS2C.Track> tracks, Map<String, String> chosen,
            Map<String, String> hints) {
        // Without a loaded quest file or team data there is nothing to read, so no sections are
        // produced.
        if (!ClientQuestFile.exists()) return List.of();
        ClientQuestFile file = ClientQuestFile.INSTANCE;
        TeamData team = file.selfTeamData;
        if (team == null) return List.of();

        List<QuestGuideClient.Section> out = new ArrayList<>();
        for (QuestGuideS2C.Track t : tracks) {
            // The chosen chapter for this track may be absent, in which case null is passed on to
            // QuestGuideChapters.sequence.
            out.add(section(file, team, t, chosen.get(t.id()), hints));
            // Checked after adding, so exactly the first three tracks in the given order become
            // sections.
            if (out.size() >= MAX_SECTIONS) break;
        }
        return out;
    }

    private static QuestGuideClient.Section section(ClientQuestFile file, TeamData team, QuestGuideS2C.Track t,
            String chosen, Map<String, String> hints) {
        // Remembers the last chapter that had any steps, so a finished track can still name and
        // link to it.
        Chapter last = null;
        for (Chapter chapter : QuestGuideChapters.sequence(file, t.chapters(), t.group(), chosen)) {
            List<Quest> quests = steps(chapter, team);
            if (quests.isEmpty()) continue;
            last = chapter;
            int done = 0;
            // done counts completed steps over the whole filtered chapter, including steps after
            // the one shown.
            for (Quest q : quests) if (team.isCompleted(q)) done++;
            for (Quest q : quests) {
                // Steps still blocked for the team are skipped, so a later startable step may be
                // shown; if every open step is blocked, the search moves on to the next chapter.
                if (!team.isCompleted(q) && team.canStartTasks(q)) {
                    return build(t, chapter, done, quests.size(), q, team, hints);
                }
            }
        }
        // Reached when no chapter has an open startable step; last stays null when no chapter had
        // any steps.
        return finished(t, last);
    }

    /** Steps of a chapter in QuestGuideChapters order, skipping optional / task-less / hidden quests. */
    private static List<Quest> steps(Chapter chapter, TeamData team) {
        List<Quest> quests = new ArrayList<>(QuestGuideChapters.ordered(chapter));
        quests.removeIf(q -> q.isOptional() || q.getTasks().isEmpty() || !q.isVisible(team));
        return quests;
    }

    private static QuestGuideClient.Section finished(QuestGuideS2C.Track t, Chapter last) {
        net.minecraft.network.chat.Component track = LegacyText.parse(Tr.t(t.title()));
        net.minecraft.network.chat.Component chapter = last == null
                ? net.minecraft.network.chat.Component.empty()
                : last.getTitle().copy().append(net.minecraft.network.chat.Component.literal(" ✔").withStyle(ChatFormatting.GREEN));
        // A quest id of -1 and the final true flag mark the section as finished; the filename is
        // empty when no chapter had steps.
        return new QuestGuideClient.Section(t.id(), track, chapter, last == null ? "" : last.getFilename(), -1L,
                net.minecraft.network.chat.Component.literal(Tr.t("Lignée terminée !")),
                net.minecraft.network.chat.Component.empty(), net.minecraft.network.chat.Component.empty(),
                net.minecraft.network.chat.Component.empty(),
                List.of(), List.of(), List.of(), true);
    }

    private static QuestGuideClient.Section build(QuestGuideS2C.Track t, Chapter chapter, int done, int total,
            Quest quest, TeamData team, Map<String, String> hints) {
        net.minecraft.network.chat.Component track = LegacyText.parse(Tr.t(t.title()));
        // The chapter title gets a grey count, e.g. 3 of 7 steps done gives "Title (3/7)".
        MutableComponent chapterLine = chapter.getTitle().copy()
                .append(net.minecraft.network.chat.Component.literal(" (" + done + "/" + total + ")")
                        .withStyle(ChatFormatting.DARK_GRAY));

        List<QuestGuideClient.Task> tasks = new ArrayList<>();
        for (Task task : quest.getTasksAsList()) {
            boolean finished = team.isCompleted(task);
            Icon icon = task.getIcon();
            // Only item tasks get a stack, taken from the task icon; other task types use EMPTY.
            net.minecraft.world.item.ItemStack item = task instanceof ItemTask ? itemOf(icon)
                    : net.minecraft.world.item.ItemStack.EMPTY;
            MutableComponent text = action(task, item);
            long max = task.getMaxProgress();
            // Progress is shown only for multi-count tasks that are not yet done, and it is
            // clamped to max; for example 4 of 10 kills appends " 4/10".
            if (max > 1 && !finished) {
                long progress = Math.min(team.getProgress(task), max);
                text.append(net.minecraft.network.chat.Component.literal(" " + progress + "/" + max).withStyle(ChatFormatting.WHITE));
            }
            tasks.add(new QuestGuideClient.Task(text, icon, item, finished,
                    !finished && task instanceof CheckmarkTask, task.id));
        }

        List<net.minecraft.network.chat.Component> rewards = new ArrayList<>();
        for (Reward r : quest.getRewards()) {
            rewards.add(r.getTitle().copy().withStyle(ChatFormatting.AQUA));
        }

        // Hints are looked up by the quest's code string in upper case; a missing or
        // whitespace-only hint yields empty components.
        String written = hints.get(quest.getCodeString().toUpperCase());
        String sentence = written == null ? "" : written.trim();
        net.minecraft.network.chat.Component hint = sentence.isEmpty() ? net.minecraft.network.chat.Component.empty()
                : net.minecraft.network.chat.Component.literal(sentence).withStyle(ChatFormatting.YELLOW);
        // The short hint gets a "» " prefix and is cut by fit to at most two lines at HUD_WIDTH,
        // ending with an ellipsis if it was cut.
        net.minecraft.network.chat.Component hintShort = sentence.isEmpty() ? net.minecraft.network.chat.Component.empty()
                : net.minecraft.network.chat.Component.literal(
                        fit(net.minecraft.client.Minecraft.getInstance().font, "» " + sentence, HUD_WIDTH, HUD_HINT_LINES))
                        .withStyle(ChatFormatting.YELLOW);

        return new QuestGuideClient.Section(t.id(), track, chapterLine, chapter.getFilename(), quest.id, quest.getTitle(),
                quest.getSubtitle(), hint, hintShort, description(quest), tasks, rewards, false);
    }

    // A title that differs from the alt title is custom wording and kept as is;
    // otherwise the wording is derived from the task type.
    private static MutableComponent action(Task task, net.minecraft.world.item.ItemStack item) {
        String title = task.getTitle().getString();
        // When the title equals the alt title, the default wording is assumed and replaced by
        // verb-based wording below.
        boolean custom = !title.equals(task.getAltTitle().getString());
        if (custom) return net.minecraft.network.chat.Component.literal(title).withStyle(ChatFormatting.GRAY);

        if (task instanceof ItemTask) {
            // The item's hover name is preferred; the raw title is used only when no item stack
            // could be taken from the icon.
            String name = item.isEmpty() ? title : item.getHoverName().getString();
            // The verb depends on whether a recipe is known for the item, e.g. "Crafter" plus the
            // name instead of "Obtenir".
            return verb(craftable(item) ? "Crafter" : "Obtenir", name);
        }
        // The prefix is stripped only for non-item tasks; if no prefix matches, the title is used
        // unchanged.
        String object = DEFAULT_PREFIX.matcher(title).replaceFirst("");
        if (task instanceof KillTask)                        return verb("Vaincre", object);
        if (task instanceof AdvancementTask)                 return verb("Succès :", object);
        if (task instanceof StructureTask)                   return verb("Trouver", object);
        if (task instanceof DimensionTask || task instanceof BiomeTask) return verb("Aller dans", object);
        if (task instanceof LocationTask)                    return verb("Aller à", object);
        if (task instanceof ObservationTask)                 return verb("Observer", object);
        if (task instanceof XPTask)                          return verb("Atteindre", object);
        // Checkmark tasks get a fixed instruction with no object part.
        if (task instanceof CheckmarkTask)                   return net.minecraft.network.chat.Component.literal(Tr.t("Cocher dans le livre")).withStyle(ChatFormatting.WHITE);
        // Task types not listed above fall back to their title unchanged.
        return net.minecraft.network.chat.Component.literal(title).withStyle(ChatFormatting.GRAY);
    }

    private static MutableComponent verb(String verb, String object) {
        // Only the verb goes through Tr.t; the object text is appended unchanged in grey after a
        // space.
        return net.minecraft.network.chat.Component.literal(Tr.t(verb) + " ").withStyle(ChatFormatting.WHITE)
                .append(net.minecraft.network.chat.Component.literal(object).withStyle(ChatFormatting.GRAY));
    }

    /** True when JEI, else EMI, is loaded and knows a recipe for the item. */
    private static boolean craftable(net.minecraft.world.item.ItemStack item) {
        // Delegates to QuestGuideScreen so the reader and the screen decide craftability the same
        // way.
        return QuestGuideScreen.craftable(item);
    }

    /** Description lines without braced lines, with blank runs collapsed and trailing blanks trimmed. */
    private static List<net.minecraft.network.chat.Component> description(Quest quest) {
        List<net.minecraft.network.chat.Component> out = new ArrayList<>();
        // Starting as true makes leading blank lines count as a run, so they are dropped too.
        boolean lastBlank = true;
        for (net.minecraft.network.chat.Component line : quest.getDescription()) {
            String raw = line.getString().trim();
            // A line wholly wrapped in braces, after trimming, is skipped entirely.
            if (raw.startsWith("{") && raw.endsWith("}")) continue;
            boolean blank = raw.isEmpty();
            if (blank && lastBlank) continue; // collapse runs of blank lines
            out.add(blank ? net.minecraft.network.chat.Component.empty() : line);
            lastBlank = blank;
            // The cap counts kept lines only, so skipped lines do not use it up.
            if (out.size() >= MAX_DESCRIPTION) break;
        }
        while (!out.isEmpty() && out.get(out.size() - 1).getString().isBlank()) out.remove(out.size() - 1);
        return out;
    }

    private static String fit(net.minecraft.client.gui.Font font, String s, int width, int lines) {
        // Text already within the line limit is returned unchanged without an ellipsis.
        if (font.split(net.minecraft.network.chat.Component.literal(s), width).size() <= lines) return s;
        // Binary search for the longest prefix length whose trimmed text plus "…" still fits in
        // the given width and line count.
        int lo = 0;
        int hi = s.length();
        while (lo < hi) {
            // mid rounds up so that lo = mid always moves forward and the loop ends; e.g. lo 4 and
            // hi 5 gives mid 5.
            int mid = (lo + hi + 1) / 2;
            if (font.split(net.minecraft.network.chat.Component.literal(s.substring(0, mid).trim() + "…"), width).size() <= lines) {
                lo = mid;
            } else {
                hi = mid - 1;
            }
        }
        // If even the shortest tries fail, lo ends at 0 and only "…" is returned.
        return s.substring(0, lo).trim() + "…";
    }

    /** Selectable chapters of a track with their progress. */
    static List<QuestGuideClient.Choice> choices(QuestGuideS2C.Track t) {
        if (!ClientQuestFile.exists()) return List.of();
        ClientQuestFile file = ClientQuestFile.INSTANCE;
        TeamData team = file.selfTeamData;
        if (team == null) return List.of();

        List<QuestGuideClient.Choice> out = new ArrayList<>();
        for (Chapter c : QuestGuideChapters.choices(file, t.choices())) {
            // Chapters hidden from the team are not offered as choices.
            if (!c.isVisible(team)) continue;
            int total = 0;
            int done = 0;
            for (Quest q : QuestGuideChapters.questsOf(c)) {
                // Uses the same step filter as steps, so these counts match what read would show
                // for that chapter.
                if (q.isOptional() || q.getTasks().isEmpty() || !q.isVisible(team)) continue;
                total++;
                if (team.isCompleted(q)) done++;
            }
            // Chapters with no countable steps are left out of the choice list.
            if (total == 0) continue;
            ChapterGroup g = c.getGroup();
            // Chapters with no group, or in the default group, are shown under an "Autres" heading
            // passed through Tr.t.
            net.minecraft.network.chat.Component group = g == null || g.isDefaultGroup()
                    ? net.minecraft.network.chat.Component.literal(Tr.t("Autres")) : g.getTitle();
            out.add(new QuestGuideClient.Choice(c.getFilename(), c.getTitle(), group, done, total, c.getIcon()));
        }
        return out;
    }

    private static net.minecraft.world.item.ItemStack itemOf(Icon icon) {
        // Icons that are null or empty give no item.
        if (icon == null || icon.isEmpty()) return net.minecraft.world.item.ItemStack.EMPTY;
        Object ingredient = icon.getIngredient();
        // Only a non-empty ItemStack ingredient is used, copied with a count of 1; any other
        // ingredient type gives EMPTY.
        return ingredient instanceof net.minecraft.world.item.ItemStack s && !s.isEmpty()
                ? s.copyWithCount(1) : net.minecraft.world.item.ItemStack.EMPTY;
    }
}
