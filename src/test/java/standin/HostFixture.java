package standin;

import fr.evbeno.core.network.AcceptRulesC2S;
import fr.evbeno.core.network.Net;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Starts the stand-in host in-process, once per test JVM (the build forks one JVM per test class),
 * on a fresh game folder, and runs console lines on it as a user types them.
 */
public final class HostFixture {

    private static Host host;
    private static Path folder;

    private HostFixture() {}

    /** The running host, started on first use with the player "Dev" at permission level 4. */
    public static synchronized Host host() {
        return host("Dev", 4);
    }

    /** The running host, started on first use with this player and permission level. */
    public static synchronized Host host(String player, int opLevel) {
        if (host == null) {
            if (!MixinLoader.applies(HostFixture.class)) {
                // The build starts the tests under it (surefire argLine), so the mod's mixins apply.
                throw new IllegalStateException("Tests must run under standin.MixinLoader (-Djava.system.class.loader)");
            }
            try {
                Out.echo = false;
                host = Host.start(folder(), player, opLevel);
            } catch (Exception e) {
                throw new IllegalStateException("The host did not start", e);
            }
        }
        return host;
    }

    /** The game folder the host starts on: what a test writes there before the first host() is read at start. */
    public static synchronized Path folder() {
        try {
            if (folder == null) folder = Files.createTempDirectory("recraftcore-test");
            return folder;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts the example files of the other mods (src/test/resources/standin: ftbquests.json, recipes.json) in the game folder. */
    public static void examples(String... names) {
        try {
            for (String name : names) {
                try (var in = HostFixture.class.getResourceAsStream("/standin/" + name)) {
                    Files.copy(in, folder().resolve(name), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs console lines and returns what was shown while they ran. */
    public static List<String> run(String... lines) {
        Host h = host();
        return during(() -> List.of(lines).forEach(h::run));
    }

    /** The same, as one text. */
    public static String out(String... lines) {
        return String.join("\n", run(lines));
    }

    /** Sends a payload from the player's client and returns what was shown meanwhile. */
    public static List<String> send(CustomPacketPayload payload) {
        return during(() -> Net.toServer(payload));
    }

    private static List<String> during(Runnable action) {
        int from = Out.lines().size();
        action.run();
        List<String> all = Out.lines();
        return all.subList(from, all.size());
    }

    /** Whether one of these lines holds this part. */
    public static boolean has(List<String> lines, String part) {
        return lines.stream().anyMatch(l -> l.contains(part));
    }

    /** Asserts that one of these lines holds this part. */
    public static void shown(List<String> lines, String part) {
        if (!has(lines, part)) throw new AssertionError(part + " not in:\n" + String.join("\n", lines));
    }

    /** Writes this file (a path in the game folder), with its folders. */
    public static void write(String file, String text) throws java.io.IOException {
        Path path = folder().resolve(file);
        Files.createDirectories(path.getParent());
        Files.writeString(path, text);
    }

    /** Clicks what the open screen draws under this name (a text, an item's name), as a player aims at it; returns what was shown. */
    public static List<String> click(String drawn) {
        for (String l : run("screen")) {
            if (l.contains("\"" + drawn + "\" at ")) {
                String[] xy = l.substring(l.lastIndexOf(' ') + 1).split(",");
                return run("click " + (Integer.parseInt(xy[0]) + 2) + " " + (Integer.parseInt(xy[1]) + 2));
            }
        }
        throw new AssertionError(drawn + " not drawn");
    }

    /** Draws a level frame ("world") and returns what it shows for this entity (its name) or stage ("stage ..."). */
    public static String world(String name) {
        for (String l : run("world")) {
            if (l.startsWith("  " + name + " ") || l.startsWith("  " + name + "\n")) return l;
        }
        throw new AssertionError(name + " not drawn");
    }

    /** The game folder of the running host. */
    public static Path gameDir() {
        return host().gameDir;
    }

    /** Accepts the rules as the rules screen does, so that the rules gate lets commands through. */
    public static void acceptRules() {
        acceptRules(host().player);
    }

    /** The same, sent from this player's client. */
    public static void acceptRules(ServerPlayer player) {
        sendAs(player, new AcceptRulesC2S(true, true));
    }

    /** Sends a payload from this player's client (a second player's, as if it had one); returns what was shown meanwhile. */
    public static List<String> sendAs(ServerPlayer player, CustomPacketPayload payload) {
        ServerPlayer sender = Loopback.serverPlayer;
        Loopback.serverPlayer = player;
        try {
            return send(payload);
        } finally {
            Loopback.serverPlayer = sender;
        }
    }
}
