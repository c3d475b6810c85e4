package fr.evbeno.core.client.server;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.network.ServersS2C;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerStatusPinger;

/**
 * SONDE LES SERVEURS avec le {@link ServerStatusPinger} vanilla, comme sur le menu
 * multijoueur : le ping et les joueurs en ligne viennent du serveur lui-même.
 *
 * Les entrées sont en mémoire (pas de {@link net.minecraft.client.multiplayer.ServerList}) :
 * on ne pollue donc PAS la liste « Multijoueur » du menu vanilla du joueur.
 *
 * Présuppose que {@link #tick()} est appelé à chaque frame de l'écran.
 */
public final class ServerPings {
    private ServerPings() {}

    /** Ce qu'affiche la pastille d'un serveur. */
    public enum State { PENDING, ONLINE, OFFLINE }

    /**
     * One pinger is shared by every opening of the screen. clear() ends its connections.
     */
    private static final ServerStatusPinger PINGER = new ServerStatusPinger();
    /** id → entrée sondée, dans l'ordre d'affichage. */
    private static final Map<String, ServerData> PROBES = new LinkedHashMap<>();

    /**
     * Sonde chaque serveur qui a une adresse. Idempotent : un appel avec la même
     * liste (réouverture rapide de l'écran) ne relance rien.
     */
    public static void probe(List<ServersS2C.Entry> servers) {
        // Only ids are compared. A changed address under the same id does not trigger a new probe.
        if (sameAsProbed(servers)) return;
        clear();
        for (ServersS2C.Entry e : servers) {
            // Entries without an address are never probed, and state() reports them as PENDING.
            if (e.address() == null || e.address().isBlank()) continue;
            ServerData data = new ServerData(e.id(), e.address(), ServerData.Type.OTHER);
            PROBES.put(e.id(), data);
            try {
                // The callbacks do nothing. Results are read later from the ServerData fields by
                // state(), players() and ping().
                PINGER.pingServer(data, () -> {}, () -> {});
            } catch (Exception ex) {
                // Une adresse mal formée ne doit pas empêcher le menu de s'afficher.
                data.setState(ServerData.State.UNREACHABLE);
                // A negative ping makes state() report OFFLINE.
                data.ping = -1L;
                EvbenoCore.LOGGER.warn("[EvbenoCore] Sondage impossible pour {} ({}) : {}",
                        e.id(), e.address(), ex.toString());
            }
        }
    }

    /** Vrai si la liste reçue est exactement celle déjà sondée. */
    private static boolean sameAsProbed(List<ServersS2C.Entry> servers) {
        int expected = 0;
        for (ServersS2C.Entry e : servers) {
            if (e.address() == null || e.address().isBlank()) continue;
            expected++;
            if (!PROBES.containsKey(e.id())) return false;
        }
        return expected == PROBES.size();
    }

    /** À appeler à chaque frame tant que l'écran est ouvert, sinon rien ne se résout. */
    public static void tick() {
        PINGER.tick();
    }

    public static State state(String id) {
        ServerData d = PROBES.get(id);
        // An id that was never probed reads as PENDING, not OFFLINE.
        if (d == null) return State.PENDING;
        ServerData.State s = d.state();
        if (s == ServerData.State.INITIAL || s == ServerData.State.PINGING) return State.PENDING;
        // Un ping négatif compte comme hors ligne.
        if (s == ServerData.State.SUCCESSFUL && d.ping >= 0) return State.ONLINE;
        return State.OFFLINE;
    }

    /** {connectés, capacité}, ou {@code null} tant que ce n'est pas connu. */
    @Nullable
    public static int[] players(String id) {
        ServerData d = PROBES.get(id);
        // Counts are given only for a successful probe with a non-negative ping and player data.
        if (d == null || d.players == null || d.ping < 0 || d.state() != ServerData.State.SUCCESSFUL) return null;
        return new int[]{ d.players.online(), d.players.max() };
    }

    public static long ping(String id) {
        ServerData d = PROBES.get(id);
        // -1 means unknown id or no ping.
        return d == null ? -1 : d.ping;
    }

    /** Coupe les connexions de sondage (fermeture de l'écran). */
    public static void clear() {
        // Connections are closed before the entries are forgotten, so a later probe() with the
        // same list starts over.
        PINGER.removeAll();
        PROBES.clear();
    }
}
