// Stand-in for FTB Quests' BiomeTask: enter a biome.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftbquests.quest.Quest;

import net.minecraft.network.chat.Component;

public class BiomeTask extends Task {
    private String biome = "minecraft:plains";

    public BiomeTask(long id, Quest quest) {
        super(id, quest);
    }

    public BiomeTask setBiome(String biome) {
        this.biome = biome;
        clearCachedData();
        return this;
    }

    public String getBiome() {
        return biome;
    }

    @Override
    public Component getAltTitle() {
        return Component.literal("Visit Biome: " + readable(biome));
    }
}
