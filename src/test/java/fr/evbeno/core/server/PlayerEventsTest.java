/*
 * Drives one host player through a first session, in the order a new player meets it: config
 * revision at startup, the login output, the rules gate, first-steps progress, points and rank,
 * then idle handling. @TestMethodOrder with @Order makes the sequence binding, because each test
 * reads what the earlier ones left behind, such as accepted rules, earned points and the log. The
 * @BeforeAll seeds an old-format news file before HostFixture.host() is first called, so test 1
 * can find it already revised. Output is read as the whole log through Out.lines() or per command
 * through out().
 */
package fr.evbeno.core.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.HostFixture.out;

import fr.evbeno.core.data.PlayerProgress;
import fr.evbeno.core.data.ProgressionStore;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.Util;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.HostFixture;
import standin.Out;

/** What happens to a player from the login on, in the order a new player lives it. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PlayerEventsTest {

    /**
     * Config folder under the fixture's game folder. It is created in start so that the news file
     * exists before the host is fetched.
     */
    private static Path config;
    private static ServerPlayer dev;

    @BeforeAll
    static void start() throws Exception {
        config = HostFixture.folder().resolve("config/recraftcore");
        Files.createDirectories(config);
        // A news file written by an older version: unrevised texts, latest news announced at login.
        Files.writeString(config.resolve("news.json"), "{\"announceLatestOnJoin\": true, \"entries\": ["
                + "{\"title\": \"&aNouvelle boite sur Re:Craft\", \"icon\": \"minecraft:chest\"}]}");
        // HostFixture.host() is called only after news.json is written, which test 1 depends on.
        // The returned player is the one every later test acts on.
        dev = HostFixture.host().player;
    }

    @Test
    @Order(1)
    void configTextsRevisedOnceWithBackupAndMarker() throws Exception {
        // A single revision leaves three marks: the title text rewritten in place, the old text
        // kept in news.json.bak-text2, and a marker file holding revision 2.
        String news = Files.readString(config.resolve("news.json"));
        assertTrue(news.contains("Nouvelle boîte sur Evbeno"), news);
        assertTrue(Files.readString(config.resolve("news.json.bak-text2")).contains("Nouvelle boite sur Re:Craft"));
        assertEquals("2", Files.readString(config.resolve(".text-revision")).trim());
    }

    @Test
    @Order(2)
    void loginAnnouncesNewsGivesKitAndBarThenOpensRulesASecondLater() {
        // Out.lines() holds everything logged since login, so the login burst is checked as a
        // whole. The news line appears because announceLatestOnJoin was true, the first-steps bar
        // starts at 0, the kit is given, and no rules screen has opened yet.
        String login = String.join("\n", Out.lines());
        assertTrue(login.contains("[chat] ✦ Nouvelle : Nouvelle boîte sur Evbeno (/menu > Nouvelles)"), login);
        assertTrue(login.contains("[bossbar] Premiers pas (0/"), login);
        assertTrue(login.contains("[chat] Ton kit de depart est dans ton inventaire."), login);
        assertFalse(login.contains("OpenRulesS2C"), login);
        // The rules packet is expected only once ticks run. 25 ticks is a little over the one
        // second (20 ticks) the test name speaks of.
        assertTrue(out("tick 25").contains("OpenRulesS2C"));
    }

    @Test
    @Order(3)
    void commandsGatedUntilRulesAcceptedAndReopeningThrottled() {
        // Before acceptance, a command is refused and the rules reopen without /rank printing a
        // rank. A second /rank right after reopens nothing, and /premierspas is not gated at all.
        String refused = out("/rank");
        assertTrue(refused.contains("[chat] Accepte d'abord le reglement. Il vient de se rouvrir."), refused);
        assertTrue(refused.contains("OpenRulesS2C") && !refused.contains("Rang :"), refused);
        assertFalse(out("/rank").contains("OpenRulesS2C"));
        assertFalse(out("/premierspas").contains("Accepte d'abord"));
        // Only after acceptRules does /rank get through and print the rank line.
        HostFixture.acceptRules();
        assertTrue(out("/rank").contains("Rang :"));
    }

    @Test
    @Order(4)
    void onboardingStepsTickedByTriggersAndPlaytime() {
        // The count of 2 comes from what earlier tests already triggered. Which steps they are is
        // not checked here.
        String menu = out("/menu");
        assertTrue(menu.contains("Premiers pas (2/"), menu);
        // 20 * 60 * 61 = 73,200 ticks, which is 61 minutes of play time and just over an hour. The
        // next 100 ticks let the check see it, and the count moves to 3.
        dev.getStats().setValue(dev, Stats.CUSTOM.get(Stats.PLAY_TIME), 20 * 60 * 61);
        String hour = out("tick 100");
        assertTrue(hour.contains("Premiers pas (3/"), hour);
    }

    @Test
    @Order(5)
    void activePlayersEarnPointsAndRankUp() {
        PlayerProgress progress = ProgressionStore.get(dev.getUUID());
        // 29.99 sits just under the point where one active 20-tick step is expected to reach
        // Novice.
        progress.pp = 29.99;
        long ticks = progress.activePlaytimeTicks;
        // A one-block move marks the player active. The next 20 ticks then count in full,
        // activePlaytimeTicks rises by exactly 20, and the rank-up appears both as a personal line
        // and as a broadcast line.
        dev.teleportTo(dev.getX() + 1, dev.getY(), dev.getZ());
        String said = out("tick 20");
        assertTrue(said.contains("Nouveau rang : Novice") && said.contains("Dev atteint le rang Novice"), said);
        assertEquals(ticks + 20, progress.activePlaytimeTicks);
        // Standing still past the activity gate earns nothing.
        out("tick 3700");
        // After 3,700 still ticks the activity gate has passed. The pp read here must stay equal,
        // within 1e-9, across 20 more ticks.
        double pp = progress.pp;
        out("tick 20");
        assertEquals(pp, progress.pp, 1e-9);
    }

    @Test
    @Order(6)
    void idlePlayerWarnedThenKickedOnDedicatedServer() throws Exception {
        // A second player on the same host, which the reflective writes below age by setting how
        // long ago its last action was.
        ServerPlayer alex = HostFixture.host().login("Alex", 0);
        Field last = ServerPlayer.class.getDeclaredField("lastActionTime");
        last.setAccessible(true);
        // 14 min 30 s ago lies inside the last minute before the 15-minute limit, so one 20-tick
        // pass sends the warning.
        last.setLong(alex, Util.getMillis() - 14 * 60_000L - 30_000L);
        String warned = out("tick 20");
        assertTrue(warned.contains("[chat] (Alex) ⚠ Tu es inactif. Deconnexion dans 60 secondes"), warned);
        // 16 minutes ago is past the 15-minute limit, so the next pass disconnects this player
        // only, while the host player stays connected.
        last.setLong(alex, Util.getMillis() - 16 * 60_000L);
        String kicked = out("tick 20");
        assertTrue(kicked.contains("[disconnect] Deconnecte pour inactivite apres 15 minutes."), kicked);
        assertTrue(dev.connection != null && dev.connection.isConnected());
    }
}
