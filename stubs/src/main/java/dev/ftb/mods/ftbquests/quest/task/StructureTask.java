// Stand-in for FTB Quests' StructureTask: find a structure.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftbquests.quest.Quest;

import net.minecraft.network.chat.Component;

public class StructureTask extends Task {
    private String structure = "minecraft:village_plains";

    public StructureTask(long id, Quest quest) {
        super(id, quest);
    }

    public StructureTask setStructure(String structure) {
        this.structure = structure;
        clearCachedData();
        return this;
    }

    public String getStructure() {
        return structure;
    }

    @Override
    public Component getAltTitle() {
        return Component.literal("Find Structure: " + readable(structure));
    }
}
