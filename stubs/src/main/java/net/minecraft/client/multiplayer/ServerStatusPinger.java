// Stand-in for the game's ServerStatusPinger. There is no network here: a ping is answered at the next
// tick from the servers the host declared reachable (address -> players and latency); any other
// address reads as unreachable.
package net.minecraft.client.multiplayer;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.status.ServerStatus;

public class ServerStatusPinger {
    /** Stand-in: what a reachable server answers. */
    public record Answer(int online, int max, long pingMs, String motd) {}

    private static final Map<ServerAddress, Answer> REACHABLE = new ConcurrentHashMap<>();

    private final List<Pending> pending = new ArrayList<>();

    private record Pending(ServerData data, Runnable onPersistentDataChange, Runnable onPingResult) {}

    /** Stand-in setter for the host: the server at {@code address} answers pings with {@code answer}. */
    public static void setReachable(String address, Answer answer) {
        ServerAddress key = ServerAddress.parseString(address);
        if (answer == null) REACHABLE.remove(key);
        else REACHABLE.put(key, answer);
    }

    public void pingServer(ServerData data, Runnable onPersistentDataChange, Runnable onPingResult)
            throws UnknownHostException {
        if (!ServerAddress.isValidAddress(data.ip)) throw new UnknownHostException(data.ip);
        data.setState(ServerData.State.PINGING);
        data.ping = -1L;
        data.players = null;
        data.motd = Component.translatable("multiplayer.status.pinging");
        synchronized (pending) {
            pending.add(new Pending(data, onPersistentDataChange, onPingResult));
        }
    }

    /** Answers the pings sent since the last tick. */
    public void tick() {
        List<Pending> now;
        synchronized (pending) {
            now = new ArrayList<>(pending);
            pending.clear();
        }
        for (Pending p : now) {
            Answer answer = REACHABLE.get(ServerAddress.parseString(p.data.ip));
            if (answer == null) {
                p.data.setState(ServerData.State.UNREACHABLE);
                p.data.ping = -1L;
                p.data.motd = Component.translatable("multiplayer.status.cannot_connect");
            } else {
                p.data.setState(ServerData.State.SUCCESSFUL);
                p.data.ping = answer.pingMs();
                p.data.players = new ServerStatus.Players(answer.max(), answer.online(), List.of());
                p.data.motd = Component.literal(answer.motd() == null ? "" : answer.motd());
            }
            p.onPingResult.run();
        }
    }

    /** Drops every ping not yet answered. */
    public void removeAll() {
        synchronized (pending) {
            pending.clear();
        }
    }
}
