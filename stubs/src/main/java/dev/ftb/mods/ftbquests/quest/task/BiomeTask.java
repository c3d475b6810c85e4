// Stand-in for FTB Quests' BiomeTask: enter a biome.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftbquests.quest.Quest;

public class BiomeTask extends Task {

    public BiomeTask(long id, Quest quest) {
        super(id, quest);
    }
}
