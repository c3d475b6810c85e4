/*
 * Lists servers for a network menu, along with this server's own id and a lobby id. defaults()
 * adds five placeholder entries, "serveur1" to "serveur5", with empty addresses. byId() looks one
 * entry up, and visible() filters the entries to show.
 */
package fr.evbeno.core.config;

import java.util.ArrayList;
import java.util.List;

public class ServersConfigFile {

    public boolean enabled = true;
    /**
     * Empty unless set; the defaults do not fill it.
     */
    public String selfId = "";
    public String lobbyId = "serveur1";

    public String title = "&b&lRESEAU RE:CRAFT";

    public List<ServerEntry> servers = new ArrayList<>();

    public static class ServerEntry {

        public String id = "";

        public String display = "";

        public String address = "";
        public String description = "";
        /** false = masque. */
        public boolean enabled = true;
    }

    public static ServersConfigFile defaults() {
        ServersConfigFile c = new ServersConfigFile();
        for (int i = 1; i <= 5; i++) {
            c.servers.add(entry("serveur" + i, "&fServeur " + i, "", "&7A configurer"));
        }
        return c;
    }

    private static ServerEntry entry(String id, String display, String address,
                                      String description) {
        ServerEntry e = new ServerEntry();
        e.id = id;
        e.display = display;
        e.address = address;
        e.description = description;
        return e;
    }

    /**
     * Ignores case and skips entries whose id is null; among ids that differ only by case, the
     * first in the list wins.
     */
    public ServerEntry byId(String id) {
        if (id == null) return null;
        for (ServerEntry e : servers) {
            if (e.id != null && e.id.equalsIgnoreCase(id)) return e;
        }
        return null;
    }

    /**
     * Keeps enabled entries with a non-empty id, in list order, and returns a new list on each
     * call.
     */
    public List<ServerEntry> visible() {
        List<ServerEntry> out = new ArrayList<>();
        for (ServerEntry e : servers) {
            if (e.enabled && e.id != null && !e.id.isEmpty()) out.add(e);
        }
        return out;
    }
}
