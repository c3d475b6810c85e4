/*
 * Drives the film through the admin commands and checks both the server state (game mode,
 * position, sessions) and the client (screen, HUD, camera, sound, media cache). The tests share
 * one host player and run in @Order sequence, not in source order: status first, playback refusals
 * last. Rules are accepted once before all of them, and each test begins by stopping any film for
 * Dev. later() sleeps in real time before running lines, because the client's fade-in is timed on
 * the clock and not in ticks.
 */
package fr.evbeno.core.cine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.HostFixture.has;
import static standin.HostFixture.shown;

import fr.evbeno.core.client.cine.CineMedia;
import fr.evbeno.core.network.AcceptRulesC2S;
import fr.evbeno.core.network.Net;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.HostFixture;

/** The film from the admin commands, on the client and back. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CineTest {

    private static ServerPlayer player;

    @BeforeAll
    static void acceptRules() {
        player = HostFixture.host().player;
        // Sent once for the whole class; the films started below are run for a player who has
        // already accepted the rules.
        Net.toServer(new AcceptRulesC2S(true, true));
    }

    @BeforeEach
    void noFilm() {
        // The 40 ticks after the stop give any running film time to close before the test's own
        // commands run.
        HostFixture.run("console /recraftcore cine stop Dev", "tick 40");
    }

    /** Runs the lines after the client's fade-in wait (real time), so the scene is acked at once. */
    private static List<String> later(String... lines) throws InterruptedException {
        Thread.sleep(350);
        return HostFixture.run(lines);
    }

    @Test
    @Order(8)
    void playSceneStopAndRefusals() {
        // Runs last (Order 8). An unknown scene is refused, and a second play while a film runs is
        // answered in the player's chat rather than starting a new film.
        shown(HostFixture.run("console /recraftcore cine scene nope Dev"), "Scène inconnue ou film déjà en cours.");
        List<String> out = HostFixture.run("console /recraftcore cine play Dev", "tick 2");
        shown(out, "Film lancé pour Dev");
        assertTrue(player.isSpectator());
        shown(HostFixture.run("console /recraftcore cine play Dev"), "[chat] Tu y es déjà.");
        shown(HostFixture.run("console /recraftcore cine stop Dev"), "Film arrêté.");
        // Stopping the film puts the player back from spectator to survival.
        assertEquals(GameType.SURVIVAL, player.gameMode.getGameModeForPlayer());
        shown(HostFixture.run("console /recraftcore cine scene accueil Dev"), "Scène accueil lancée.");
    }

    @Test
    @Order(5)
    void anchorKeyClearKeysReload() throws Exception {
        // Lines without the console prefix run as the player, so the anchor and key points take
        // the player's position.
        shown(HostFixture.run("/recraftcore cine anchor essai"), "Ancre essai posée ici.");
        shown(HostFixture.run("/recraftcore cine key accueil"), "Point 1 ajouté à accueil");
        Path file = HostFixture.gameDir().resolve("config/recraftcore/tutorial/scenario.json");
        // The new anchor is expected to be saved into scenario.json at once, not only kept in
        // memory.
        assertTrue(Files.readString(file).contains("\"essai\""));
        shown(HostFixture.run("/recraftcore cine key nope"), "Scène inconnue.");
        shown(HostFixture.run("/recraftcore cine clearkeys accueil"), "Points de accueil effacés.");
        shown(HostFixture.run("/recraftcore cine reload"), "3 scènes, 2 ancres");
    }

    @Test
    @Order(1)
    void statusResetCheck() {
        // Runs first (Order 1), so the film is expected to be inactive here.
        shown(HostFixture.run("console /recraftcore cine status"), "Film default, actif false, 3 scènes");
        List<String> out = HostFixture.run("console /recraftcore cine reset Dev");
        shown(out, "Dev peut revoir le film comme un nouveau.");
        shown(out, "[packet] recraftcore:cine");
        shown(HostFixture.run("console /recraftcore cine check"), "Aucun problème.");
    }

    @Test
    @Order(2)
    void mediaStreamedCheckedAndCached() throws Exception {
        // The cached file is named after the media's SHA-1; deleting it first makes the play
        // stream the media again in cine_chunk packets, and the rewritten file must hash back to
        // the same value.
        String sha = CineStore.music().sha1();
        Path cached = HostFixture.gameDir().resolve("recraftcore-cine").resolve(sha + ".bin");
        Files.deleteIfExists(cached);
        List<String> out = HostFixture.run("console /recraftcore cine play Dev", "tick 2");
        shown(out, "[packet] recraftcore:cine_chunk");
        assertEquals(sha, CineStore.sha1(Files.readAllBytes(cached)));
        // A file whose bytes do not match its SHA-1 is not kept.
        String other = "0000000000000000000000000000000000000000";
        // preload announces a 3-byte media, and onChunk then delivers 3 bytes for it; has()
        // staying false shows the received bytes were not kept.
        CineMedia.preload(List.of(media(other)));
        CineMedia.onChunk(other, 0, 3, new byte[] {1, 2, 3});
        assertFalse(CineMedia.has(other));
    }

    /**
     * Only sha1 and size are filled in; size 3 matches the three bytes sent in the test above.
     */
    private static CineWire.Media media(String sha) {
        CineWire.Media m = new CineWire.Media();
        m.sha1 = sha;
        m.size = 3;
        return m;
    }

    @Test
    @Order(4)
    void sceneOnTheClient() throws Exception {
        HostFixture.run("console /recraftcore cine play Dev", "tick 2");
        // The sleep in later() lets the client ack the scene, so the screen dump already shows the
        // film screen, its titles and the voice sound.
        List<String> out = later("tick 1", "screen");
        shown(out, "[screen] CineScreen");
        shown(out, "\"Bienvenue sur ReCraft !\"");
        shown(out, "\"Bienvenue\"");
        shown(out, "[sound] recraftcore:cine_voice");
        assertTrue(player.isSpectator());
        // On the orbit around the hall anchor, 6 blocks above it.
        assertEquals(101.62 + 6.0, player.getY(), 0.01);
    }

    @Test
    @Order(3)
    void hudHiddenSkyForcedCameraRestored() throws Exception {
        // The close of an earlier film runs out first (1.5 s).
        later("tick 1");
        // 1600 ms is just over the 1.5 s close, so the previous film's restore has finished before
        // the camera is set here.
        Thread.sleep(1600);
        HostFixture.run("tick 1");
        Minecraft mc = Minecraft.getInstance();
        // The camera is set to third person before play so the test can see the film force first
        // person and then give third person back.
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        HostFixture.run("console /recraftcore cine play Dev", "tick 2");
        assertEquals(CameraType.FIRST_PERSON, mc.options.getCameraType());
        shown(later("tick 1", "hud"), "[hud] hidden");
        // During the film the client's day time is held at 1000.
        assertEquals(1000L, mc.level.getDayTime());
        HostFixture.run("console /recraftcore cine stop Dev");
        later("tick 1");
        Thread.sleep(1600);
        HostFixture.run("tick 1");
        assertEquals(CameraType.THIRD_PERSON_BACK, mc.options.getCameraType());
        assertFalse(has(HostFixture.run("hud"), "hidden"));
    }

    @Test
    @Order(6)
    void skipQuitAndTask() throws Exception {
        HostFixture.run("console /recraftcore cine play Dev", "tick 2");
        // Space skips the chapter: the next scene comes.
        List<String> out = later("tick 1", "press 32", "tick 1");
        shown(out, "[packet] recraftcore:cine");
        assertEquals("hall", fr.evbeno.core.client.cine.CineClient.scene().id);
        // Esc twice within 3 s quits the film.
        HostFixture.run("press 256", "press 256");
        assertEquals(GameType.SURVIVAL, player.gameMode.getGameModeForPlayer());
        // The task scene gives control back with a hint until its screen is opened and closed.
        HostFixture.run("tick 40", "console /recraftcore cine scene menu Dev", "tick 2");
        // Waits out the 1.5 s transition in real time before reading the HUD hint.
        Thread.sleep(1600);
        shown(HostFixture.run("tick 1", "hud"), "Ouvre le menu avec /menu, puis ferme-le.");
        assertEquals(1, CineService.sessions());
        // Opening the menu and closing it with Escape completes the task scene, and the session
        // count falls from 1 to 0.
        HostFixture.run("/menu", "esc", "tick 1");
        assertEquals(0, CineService.sessions());
    }

    @Test
    @Order(7)
    void endRestoresAndMarksSeen() throws Exception {
        // A known position before the film, so the return spot can be checked against 5.5, 70, 5.5
        // once it ends.
        player.teleportTo(5.5, 70, 5.5);
        // Reset first so the film counts as unseen, then start straight at the hall scene.
        List<String> out = HostFixture.run("console /recraftcore cine reset Dev", "console /recraftcore cine scene hall Dev", "tick 2");
        assertTrue(has(out, "[gamemode] spectator") && has(out, "[abilities] mayfly=true flying=true"));
        // 200 ticks, after the fade-in wait, are expected to run the hall scene to the end of the
        // film, restoring survival, no flight and the saved position, and marking the film as
        // seen.
        out = later("tick 200");
        assertTrue(has(out, "[gamemode] survival") && has(out, "[abilities] mayfly=false flying=false"));
        assertEquals(5.5, player.getX(), 0.01);
        assertEquals(70, player.getY(), 0.01);
        assertTrue(CineService.done(player));
    }
}
