/*
 * Manages the configured list of servers and sends its visible part to a client. Each editing
 * method normalizes the raw id, looks it up with byId and changes the shared config object in
 * place. It then writes the config with saveServers and returns false or null when the id is
 * unknown. send builds the packet from visible() entries, the given destination and this server's
 * selfId.
 */
package fr.evbeno.core.server;

import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.ServersConfigFile;
import fr.evbeno.core.network.Net;
import fr.evbeno.core.network.ServersS2C;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.server.level.ServerPlayer;

/**
 * Logique du reseau de serveurs : liste editable, remontee au client
 * via {@link ServersS2C}.
 */
public final class ServerNetwork {

    private ServerNetwork() {}

    /** Envoie l'etat visible + la destination courante a un joueur. */
    public static void send(ServerPlayer player, String connectTo) {
        // Only entries returned by visible() are sent; connectTo is passed through unchanged.
        List<ServersS2C.Entry> out = new ArrayList<>();
        for (ServersConfigFile.ServerEntry e : ConfigManager.servers().visible())
            out.add(new ServersS2C.Entry(e.id, e.display, e.address, e.description));
        Net.toClient(player, new ServersS2C(out, connectTo, ConfigManager.servers().selfId));
    }

    // ---------------------------------------------------------------- config CRUD

    public static String normalize(String id) {
        // Canonical id form: null becomes empty, then the value is trimmed, lower-cased with the
        // root locale so the result does not depend on the server language, and spaces become
        // underscores. For example, " My Server " becomes my_server. Only plain spaces are
        // replaced.
        return id == null ? "" : id.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
    }

    /** Ajoute un serveur ; null si id invalide/deja pris. */
    public static ServersConfigFile.ServerEntry add(String rawId, String address, String display) {
        ServersConfigFile cfg = ConfigManager.servers();
        String id = normalize(rawId);
        // Rejects ids that are empty after normalizing or already taken, which keeps ids unique.
        if (id.isEmpty() || cfg.byId(id) != null) return null;
        ServersConfigFile.ServerEntry e = new ServersConfigFile.ServerEntry();
        e.id = id;
        // With no display name, the id prefixed with the white colour code is shown.
        e.display = (display == null || display.isBlank()) ? "&f" + id : display;
        e.address = address == null ? "" : address.trim();
        e.description = "";
        cfg.servers.add(e);
        ConfigManager.saveServers();
        return e;
    }

    public static boolean remove(String rawId) {
        ServersConfigFile cfg = ConfigManager.servers();
        ServersConfigFile.ServerEntry e = cfg.byId(normalize(rawId));
        if (e == null) return false;
        cfg.servers.remove(e);
        ConfigManager.saveServers();
        return true;
    }

    public static boolean setAddress(String rawId, String address) {
        ServersConfigFile.ServerEntry e = ConfigManager.servers().byId(normalize(rawId));
        if (e == null) return false;
        e.address = address == null ? "" : address.trim();
        ConfigManager.saveServers();
        return true;
    }

    public static boolean setDisplay(String rawId, String display) {
        ServersConfigFile.ServerEntry e = ConfigManager.servers().byId(normalize(rawId));
        if (e == null) return false;
        // Unlike the other setters, the display value is stored exactly as given.
        e.display = display;
        ConfigManager.saveServers();
        return true;
    }

    public static boolean setDescription(String rawId, String description) {
        ServersConfigFile.ServerEntry e = ConfigManager.servers().byId(normalize(rawId));
        if (e == null) return false;
        e.description = description == null ? "" : description;
        ConfigManager.saveServers();
        return true;
    }

    public static boolean setEnabled(String rawId, boolean enabled) {
        ServersConfigFile.ServerEntry e = ConfigManager.servers().byId(normalize(rawId));
        if (e == null) return false;
        // The entry stays in the list; only its flag changes.
        e.enabled = enabled;
        ConfigManager.saveServers();
        return true;
    }

    /** Le serveur designe par {@code rawId} est-il le serveur courant ? */
    public static boolean isCurrent(String rawId) {
        // Both sides are normalized, and an empty selfId matches nothing, so a server without a
        // configured id is never current.
        String self = normalize(ConfigManager.servers().selfId);
        return !self.isEmpty() && self.equals(normalize(rawId));
    }

    /** Tous les ids configures. */
    public static List<String> ids() {
        // Every configured id, including entries not returned by visible(); null or empty ids are
        // skipped.
        List<String> out = new ArrayList<>();
        for (ServersConfigFile.ServerEntry e : ConfigManager.servers().servers)
            if (e.id != null && !e.id.isEmpty()) out.add(e.id);
        return out;
    }

}
