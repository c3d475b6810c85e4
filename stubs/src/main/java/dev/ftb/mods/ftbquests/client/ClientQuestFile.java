// Stand-in for FTB Quests' ClientQuestFile: the client's copy of the quest book and its own team's data.
package dev.ftb.mods.ftbquests.client;

import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.net.FTBQuestsNetHandler;
import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

import net.minecraft.client.Minecraft;

public class ClientQuestFile extends BaseQuestFile {
    /** The book the server sent; null while none is loaded. */
    public static ClientQuestFile INSTANCE;

    static {
        FTBQuestsNetHandler.init();
    }

    /** The local player's team progress (set when the server syncs it). */
    public TeamData selfTeamData;

    public static boolean exists() {
        return INSTANCE != null;
    }

    /** The editing locale, or the game's language when it is "" (auto). */
    @Override
    public String getLocale() {
        String loc = FTBQuestsClientConfig.EDITING_LOCALE.get();
        if (loc != null && !loc.isEmpty()) return loc;
        Minecraft mc = Minecraft.getInstance();
        return mc.options == null ? getFallbackLocale() : mc.options.languageCode;
    }

    @Override
    public boolean isServerSide() {
        return false;
    }

    /** Opens the quest book on the object with this id (the book's last page when unknown). */
    public static void openBookToQuestObject(long id) {
        if (!exists()) return;
        Minecraft.getInstance().setScreen(new QuestScreen(INSTANCE, INSTANCE.getBase(id)));
    }
}
