/*
 * Checks that per-world grade data survives a server stop and start. A home set by the player is
 * written to recraftcore/grades.json under the world root when the host stops. A
 * ServerStartedEvent posted on the NeoForge bus then reloads that file together with warps.json,
 * so edits made to the files while the server was stopped are what GradeStore and WarpStore return
 * afterwards.
 */
package fr.evbeno.core.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.HostFixture;

/** Grade data saved per world at server stop and loaded (with the warps) at server start; no LuckPerms here. */
class GradeStoreTest {

    @Test
    void stopSavesGradesJsonAndStartLoadsItAndTheWarps() throws Exception {
        Host host = HostFixture.host();
        HostFixture.acceptRules();
        host.player.moveTo(42, 64, 42);
        // Without LuckPerms the config's one home applies.
        assertTrue(HostFixture.out("/sethome base").contains("(1/1)"));
        assertTrue(HostFixture.out("console /recraftcore grades apply", "tick")
                .contains("LuckPerms indisponible"));
        host.stop();

        Path dir = host.server.getWorldPath(LevelResource.ROOT).resolve("recraftcore");
        String saved = Files.readString(dir.resolve("grades.json"));
        assertTrue(saved.contains(host.player.getUUID().toString()) && saved.contains("\"x\": 42.0"), saved);

        // Renaming the home key in the saved file proves that the next start reads the file rather
        // than keeping the in-memory entry, since x is still 42.0 under the new name.
        Files.writeString(dir.resolve("grades.json"), saved.replace("\"base\"", "\"maison\""));
        Files.writeString(dir.resolve("warps.json"), "{\"spawn\": {\"dim\": \"minecraft:overworld\", \"x\": 1.0}}");
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(host.server));
        assertEquals(42.0, GradeStore.get(host.player.getUUID()).homes.get("maison").x);
        assertEquals(1.0, WarpStore.get("spawn").x);
    }
}
