package fr.evbeno.core;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.HostFixture;

/** S3: the stores under recraftcore-data are saved when the server stops. */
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
    }
}
