package fr.evbeno.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.HostFixture;

/** The stores under recraftcore-data are saved when the server stops, and an unreadable one is not written over. */
class StopTest {

    @Test
    void serverStopSavesTheStores() throws Exception {
        Host host = HostFixture.host();
        String uuid = host.player.getUUID().toString();
        host.run("tick 20");
        host.stop();
        Path data = HostFixture.gameDir().resolve("recraftcore-data");
        assertTrue(Files.readString(data.resolve("progression.json")).contains(uuid));
        assertTrue(Files.isRegularFile(data.resolve("titles.json")));
        assertTrue(Files.isRegularFile(data.resolve("stats.json")));

        // A next start that cannot read progression.json leaves it as it is at the next stop.
        Files.writeString(data.resolve("progression.json"), "{\"players\": [");
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(host.server));
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(host.server));
        assertEquals("{\"players\": [", Files.readString(data.resolve("progression.json")));
    }
}
