// Stand-in for the game's ServerAddress: a host and port parsed from "host[:port]" (port 25565 by default).
package net.minecraft.client.multiplayer.resolver;

public final class ServerAddress {
    private static final int DEFAULT_PORT = 25565;
    private static final ServerAddress INVALID = new ServerAddress("server.invalid", DEFAULT_PORT);

    private final String host;
    private final int port;

    public ServerAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        // An IPv6 host prints without brackets: host ::1 with port 25565 gives ::1:25565, which
        // parseString reads back as host ::1:25565 on the default port; the game's address prints
        // through Guava's HostAndPort, which brackets such a host.
        return host + ":" + port;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ServerAddress a && a.host.equals(host) && a.port == port;
    }

    @Override
    public int hashCode() {
        return host.hashCode() * 31 + port;
    }

    /** The address, or "server.invalid" when the text is not host[:port]. */
    public static ServerAddress parseString(String text) {
        if (text == null) return INVALID;
        ServerAddress parsed = parse(text.trim());
        return parsed == null ? INVALID : parsed;
    }

    public static boolean isValidAddress(String text) {
        return text != null && parse(text.trim()) != null;
    }

    private static ServerAddress parse(String text) {
        if (text.isEmpty()) return null;
        String host = text;
        int port = DEFAULT_PORT;
        if (text.startsWith("[")) {
            // [ipv6]:port
            int close = text.indexOf(']');
            if (close < 0) return null;
            host = text.substring(1, close);
            String rest = text.substring(close + 1);
            if (!rest.isEmpty()) {
                if (!rest.startsWith(":")) return null;
                Integer p = port(rest.substring(1));
                if (p == null) return null;
                port = p;
            }
        } else {
            int colon = text.lastIndexOf(':');
            if (colon >= 0 && text.indexOf(':') == colon) {
                host = text.substring(0, colon);
                Integer p = port(text.substring(colon + 1));
                if (p == null) return null;
                port = p;
            }
        }
        if (host.isEmpty()) return null;
        for (char c : host.toCharArray()) {
            if (Character.isWhitespace(c) || c == '/' || c == '@' || c == '?' || c == '#') return null;
        }
        return new ServerAddress(host, port);
    }

    private static Integer port(String text) {
        try {
            int port = Integer.parseInt(text);
            return port >= 0 && port <= 65535 ? port : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
