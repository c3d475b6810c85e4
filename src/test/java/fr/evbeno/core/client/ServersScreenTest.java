package fr.evbeno.core.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.server.ServerNetwork;

import java.util.List;

import net.minecraft.client.multiplayer.ServerStatusPinger;

import org.junit.jupiter.api.Test;

import standin.HostFixture;

/** S118: the network's servers list, pinged, and the switch to a joinable one (it leaves this server). */
class ServersScreenTest {

    private static void shown(List<String> out, String text) {
        assertTrue(out.stream().anyMatch(l -> l.contains(text)), text + " not in:\n" + String.join("\n", out));
    }

    @Test
    void serversArePingedAndAJoinableOneConnects() {
        HostFixture.host();
        ServerNetwork.setAddress("serveur1", "localhost:25566");
        ServerNetwork.setAddress("serveur2", "localhost:25567");
        ConfigManager.servers().selfId = "serveur3";
        ServerStatusPinger.setReachable("localhost:25566", new ServerStatusPinger.Answer(3, 20, 42, "Salut"));
        // Until the server's /serveur command is in the build, the server's own code sends the list.
        ServerNetwork.send(HostFixture.host().player, "");
        List<String> out = HostFixture.run("screen", "screen");
        shown(out, "text \"En ligne\"");
        shown(out, "text \"Hors ligne\"");
        shown(out, "text \"Vous etes ici\"");
        shown(out, "text \"Pas encore ouvert\"");
        shown(HostFixture.run("click 200 85"), "[screen] ConnectScreen");
    }
}
