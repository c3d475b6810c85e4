// Stand-in for the game's ServerData: a server entry (name, address, type) and what its last status
// ping found (state, ping in ms, players, MOTD).
package net.minecraft.client.multiplayer;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.status.ServerStatus;

public class ServerData {
    public String name;
    public String ip;
    public Component status;
    public Component motd;
    public ServerStatus.Players players;
    public long ping;
    public Component version;
    private final Type type;
    private State state = State.INITIAL;

    public ServerData(String name, String ip, Type type) {
        this.name = name;
        this.ip = ip;
        this.type = type;
        this.status = Component.empty();
        this.motd = Component.empty();
    }

    public Type type() {
        return type;
    }

    public State state() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public void copyFrom(ServerData other) {
        this.ip = other.ip;
        this.name = other.name;
    }

    public enum State {
        INITIAL, PINGING, UNREACHABLE, INCOMPATIBLE, SUCCESSFUL
    }

    public enum Type {
        LAN, REALM, OTHER
    }
}
