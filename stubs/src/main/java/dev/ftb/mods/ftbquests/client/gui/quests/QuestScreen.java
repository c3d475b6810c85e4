// Stand-in for FTB Quests' quest book screen: opened on one quest object; draws nothing itself.
package dev.ftb.mods.ftbquests.client.gui.quests;

import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class QuestScreen extends Screen {
    public final ClientQuestFile file;
    /** The object the book was opened on, or null. */
    public final QuestObjectBase selected;

    public QuestScreen(ClientQuestFile file, QuestObjectBase selected) {
        super(selected == null ? Component.empty() : selected.getTitle());
        this.file = file;
        this.selected = selected;
    }
}
