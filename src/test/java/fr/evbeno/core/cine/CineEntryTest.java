package fr.evbeno.core.cine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.HostFixture.shown;

import fr.evbeno.core.network.AcceptRulesC2S;
import fr.evbeno.core.platform.EntityData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

import standin.HostFixture;

/** The first-join film waits for the rules; a film cut by a logout resumes at the next login. */
class CineEntryTest {

    @Test
    void firstJoinAfterRulesThenResumeAfterLogout() throws Exception {
        ServerPlayer player = HostFixture.host().player;
        Path file = HostFixture.gameDir().resolve("config/recraftcore/tutorial/scenario.json");
        Files.writeString(file, Files.readString(file).replaceFirst("\"enabled\": false", "\"enabled\": true"));
        HostFixture.run("console /recraftcore cine reload");
        // A newcomer entering before accepting the rules gets no film yet.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        assertEquals(0, CineService.sessions());
        shown(HostFixture.send(new AcceptRulesC2S(true, true)), "[packet] recraftcore:cine ");
        HostFixture.run("tick 2");
        Thread.sleep(350);
        HostFixture.run("tick 1", "press 32", "tick 1");
        assertTrue(player.isSpectator());

        // Logout drops the session but keeps the return; the next login gives it back and resumes.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        assertEquals(0, CineService.sessions());
        assertTrue(EntityData.of(player).getCompound("PlayerPersisted").contains("evbeno_film_back"));
        int from = standin.Out.lines().size();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        assertEquals(1, CineService.sessions());
        HostFixture.run("tick 2");
        List<String> out = standin.Out.lines().subList(from, standin.Out.lines().size());
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[packet] recraftcore:cine ")));
        assertEquals("hall", fr.evbeno.core.client.cine.CineClient.scene().id);
        assertFalse(CineService.done(player));
    }
}
