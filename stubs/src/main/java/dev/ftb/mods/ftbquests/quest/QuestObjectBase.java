// Stand-in for FTB Quests' QuestObjectBase: an object of the quest file with a long id, a raw title and an icon.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftbquests.util.TextUtils;

import net.minecraft.network.chat.Component;

public abstract class QuestObjectBase {
    public final long id;
    private String rawTitle = "";
    private Icon rawIcon;
    private Component cachedTitle;

    protected QuestObjectBase(long id) {
        this.id = id;
    }

    public abstract BaseQuestFile getQuestFile();

    /** The id as FTB Quests writes it: 16 upper-case hex digits. */
    public static String getCodeString(long id) {
        return String.format("%016X", id);
    }

    public final String getCodeString() {
        return getCodeString(id);
    }

    public String getRawTitle() {
        return rawTitle;
    }

    public void setRawTitle(String rawTitle) {
        this.rawTitle = rawTitle == null ? "" : rawTitle;
        cachedTitle = null;
    }

    /** The title in the file's current locale, else the raw title, else the alt title. */
    public Component getTitle() {
        if (cachedTitle == null) {
            String text = getQuestFile().translate(this, "title", rawTitle);
            cachedTitle = text.isBlank() ? getAltTitle() : TextUtils.parseRawText(text);
        }
        return cachedTitle;
    }

    /** The title used when none is written. */
    public Component getAltTitle() {
        return Component.literal("Unnamed");
    }

    public Icon getIcon() {
        return rawIcon != null && !rawIcon.isEmpty() ? rawIcon : getAltIcon();
    }

    public Icon getAltIcon() {
        return Icon.empty();
    }

    /** Drops text built from the raw text (titles, descriptions), so it is rebuilt on next use. */
    public void clearCachedData() {
        cachedTitle = null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "#" + getCodeString();
    }
}
