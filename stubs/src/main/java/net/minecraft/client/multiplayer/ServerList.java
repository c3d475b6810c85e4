// Stand-in for the game's saved server list (kept in memory; servers.dat is not read here).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

public class ServerList {
    private static final List<ServerData> SAVED = new ArrayList<>();

    private final Minecraft minecraft;
    private final List<ServerData> serverList = new ArrayList<>();

    public ServerList(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void load() {
        serverList.clear();
        serverList.addAll(SAVED);
    }

    public void save() {
        SAVED.clear();
        SAVED.addAll(serverList);
    }

    public ServerData get(int index) {
        return serverList.get(index);
    }

    public ServerData get(String ip) {
        for (ServerData data : serverList) if (data.ip.equals(ip)) return data;
        return null;
    }

    public void remove(ServerData data) {
        serverList.remove(data);
    }

    /**
     * The hidden flag is ignored, unlike in the game, which keeps hidden servers apart from the
     * listed ones; here every server counts in size() and get(int).
     */
    public void add(ServerData data, boolean hidden) {
        serverList.add(data);
    }

    public int size() {
        return serverList.size();
    }
}
