/*
 * Writes a servers.json with four servers, where this server is serveur3. Only localhost:25566 is
 * made to answer pings. The test then opens /serveur, checks each server's status text, and checks
 * that clicking the reachable one opens a connect screen.
 */
package fr.evbeno.core.client;

import static standin.HostFixture.shown;

import java.util.List;

import net.minecraft.client.multiplayer.ServerStatusPinger;

import org.junit.jupiter.api.Test;

import standin.HostFixture;

/** The network's servers list, pinged, and the switch to a joinable one (it leaves this server). */
class ServersScreenTest {

    @Test
    void serversArePingedAndAJoinableOneConnects() throws Exception {
        HostFixture.write("config/recraftcore/servers.json", "{\"selfId\": \"serveur3\", \"servers\": ["
                + "{\"id\": \"serveur1\", \"address\": \"localhost:25566\"},"
                + "{\"id\": \"serveur2\", \"address\": \"localhost:25567\"}, {\"id\": \"serveur3\"}, {\"id\": \"serveur4\"}]}");
        ServerStatusPinger.setReachable("localhost:25566", new ServerStatusPinger.Answer(3, 20, 42, "Salut"));
        // The rules are accepted first so the rules screen, which opens after login while they are
        // unaccepted, does not cover the list.
        HostFixture.acceptRules();
        HostFixture.run("/serveur");
        List<String> out = HostFixture.run("screen", "screen");
        // Expected mapping: serveur1 answers (En ligne), serveur2 does not (Hors ligne), serveur3
        // is selfId (Vous etes ici), and serveur4 has no address (Pas encore ouvert).
        shown(out, "text \"En ligne\"");
        shown(out, "text \"Hors ligne\"");
        shown(out, "text \"Vous etes ici\"");
        shown(out, "text \"Pas encore ouvert\"");
        shown(HostFixture.click("serveur1"), "[screen] ConnectScreen");
    }
}
