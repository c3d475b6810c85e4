// Stand-in for FTB Quests' ServerQuestFile: the server's quest book, set in INSTANCE while a server runs.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftbquests.net.FTBQuestsNetHandler;

import net.minecraft.server.MinecraftServer;

public class ServerQuestFile extends BaseQuestFile {
    public static ServerQuestFile INSTANCE;

    static {
        FTBQuestsNetHandler.init();
    }

    public final MinecraftServer server;

    public ServerQuestFile(MinecraftServer server) {
        this.server = server;
    }

    @Override
    public boolean isServerSide() {
        return true;
    }
}
