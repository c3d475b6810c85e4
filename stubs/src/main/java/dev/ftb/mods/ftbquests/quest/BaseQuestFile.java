// Stand-in for FTB Quests' BaseQuestFile: the quest book in memory (groups, chapters, quests by id),
// the teams' progress and the quest text translations, filled programmatically.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftbquests.quest.task.Task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.world.entity.Entity;

public abstract class BaseQuestFile {
    private final Map<Long, QuestObjectBase> objects = new HashMap<>();
    private final List<ChapterGroup> chapterGroups = new ArrayList<>();
    private final ChapterGroup defaultChapterGroup;
    private final Map<UUID, TeamData> teams = new LinkedHashMap<>();
    private final Map<UUID, UUID> playerTeams = new HashMap<>();
    /** locale -> translation key (object code + "." + kind) -> text. */
    private final Map<String, Map<String, String>> translations = new HashMap<>();
    private String fallbackLocale = "en_us";
    private final Random random = new Random();

    protected BaseQuestFile() {
        defaultChapterGroup = new ChapterGroup(newID(), this);
        register(defaultChapterGroup);
        chapterGroups.add(defaultChapterGroup);
    }

    // --- objects -------------------------------------------------------------

    /** A fresh id, unused in this file and never 0. */
    public synchronized long newID() {
        long id;
        do {
            id = random.nextLong();
        } while (id == 0L || objects.containsKey(id));
        return id;
    }

    synchronized void register(QuestObjectBase object) {
        if (objects.containsKey(object.id)) throw new IllegalArgumentException("Duplicate quest object id " + object.getCodeString());
        objects.put(object.id, object);
    }

    public synchronized QuestObjectBase getBase(long id) {
        return objects.get(id);
    }

    public QuestObject get(long id) {
        return getBase(id) instanceof QuestObject o ? o : null;
    }

    public Quest getQuest(long id) {
        return getBase(id) instanceof Quest q ? q : null;
    }

    public Chapter getChapter(long id) {
        return getBase(id) instanceof Chapter c ? c : null;
    }

    public Task getTask(long id) {
        return getBase(id) instanceof Task t ? t : null;
    }

    public ChapterGroup getDefaultChapterGroup() {
        return defaultChapterGroup;
    }

    /** Every group, the default one first. */
    public List<ChapterGroup> getChapterGroups() {
        return Collections.unmodifiableList(chapterGroups);
    }

    public ChapterGroup addChapterGroup(long id, String rawTitle) {
        ChapterGroup g = new ChapterGroup(id, this);
        g.setRawTitle(rawTitle);
        register(g);
        chapterGroups.add(g);
        return g;
    }

    /** Adds a chapter to {@code group} (the default group when null), after its other chapters. */
    public Chapter addChapter(long id, ChapterGroup group, String filename, String rawTitle) {
        ChapterGroup g = group == null ? defaultChapterGroup : group;
        if (g.getQuestFile() != this) throw new IllegalArgumentException("Group of another file");
        Chapter c = new Chapter(id, this, g, filename, getAllChapters().size());
        c.setRawTitle(rawTitle);
        register(c);
        g.chapters.add(c);
        return c;
    }

    /** Every chapter, group by group. */
    public List<Chapter> getAllChapters() {
        List<Chapter> out = new ArrayList<>();
        for (ChapterGroup g : chapterGroups) out.addAll(g.chapters);
        return out;
    }

    public synchronized Collection<QuestObjectBase> getAllObjects() {
        return new ArrayList<>(objects.values());
    }

    // --- teams ---------------------------------------------------------------

    /** The team a player is in: the one set with {@link #setPlayerTeam}, else the player's own team. */
    public synchronized UUID getTeamId(UUID player) {
        return playerTeams.getOrDefault(player, player);
    }

    /** Puts a player in a team (the team's data is created when missing). */
    public synchronized void setPlayerTeam(UUID player, UUID team) {
        UUID old = getTeamId(player);
        TeamData oldData = teams.get(old);
        if (oldData != null) oldData.members.remove(player);
        playerTeams.put(player, team);
        getOrCreateTeamData(team).members.add(player);
    }

    public synchronized TeamData getOrCreateTeamData(UUID teamId) {
        return teams.computeIfAbsent(teamId, id -> {
            TeamData data = new TeamData(id, this);
            // A team made for one player without a set team is that player's own team.
            if (!playerTeams.containsValue(id)) data.members.add(id);
            return data;
        });
    }

    public TeamData getOrCreateTeamData(Entity player) {
        return getOrCreateTeamData(getTeamId(player.getUUID()));
    }

    // --- texts ---------------------------------------------------------------

    public String getFallbackLocale() {
        return fallbackLocale;
    }

    /** The locale quest text is shown in; the fallback one unless a side says otherwise. */
    public String getLocale() {
        return fallbackLocale;
    }

    public static String translationKey(QuestObjectBase object, String kind) {
        return object.getCodeString() + "." + kind;
    }

    public synchronized Map<String, String> getTranslationTable(String locale) {
        return new HashMap<>(translations.getOrDefault(locale, Map.of()));
    }

    public synchronized void setTranslationTable(String locale, Map<String, String> table) {
        translations.put(locale, new HashMap<>(table));
    }

    /** The object's text in the current locale, else in the fallback locale, else {@code raw}. */
    public synchronized String translate(QuestObjectBase object, String kind, String raw) {
        String key = translationKey(object, kind);
        String text = translations.getOrDefault(getLocale(), Map.of()).get(key);
        if (text == null) text = translations.getOrDefault(fallbackLocale, Map.of()).get(key);
        return text != null ? text : raw == null ? "" : raw;
    }

    /** Drops every text built from raw text, so titles and descriptions are rebuilt in the current locale. */
    public void clearCachedData() {
        for (QuestObjectBase o : getAllObjects()) o.clearCachedData();
    }

    public abstract boolean isServerSide();
}
