/*
 * Checks AFK point earning, AFK zones and the /afk spot, the guide arrows, the HUD hide list and
 * the worlds screen, all on one host with an operator player. start() writes the config files and
 * then accepts the rules. The files set a one-minute daily cap, one arrow definition, a hide list,
 * and a worlds entry whose command grants 5 points. Zones, points and config files persist across
 * tests, so tests reset points with set and remove the zones they create.
 */
package fr.evbeno.core.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.HostFixture.out;

import fr.evbeno.core.api.HudVisibility;
import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.data.ProgressionStore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Display;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.HostFixture;

/** AFK points, zones, arrows, the HUD hide list and the worlds screen (/worlds), with an operator (level 4). */
class AfkPointsTest {

    /**
     * The config/recraftcore folder under the fixture folder; start() writes here, and zones.json
     * is read back from here.
     */
    private static Path config;

    @BeforeAll
    static void start() throws Exception {
        config = HostFixture.folder().resolve("config/recraftcore");
        Files.createDirectories(config);
        // minimap later matches the namespaced layer reliefmap:minimap, so a bare name covers a
        // layer path.
        Files.writeString(config.resolve("hud.json"), "{\"hide\": [\"clock\", \"minimap\"]}");
        Files.writeString(config.resolve("afkpoints.json"), "{\"defaultDailyCapMinutes\": 1}");
        // blinkTicks of 5 is why the arrow test advances five ticks at a time.
        Files.writeString(config.resolve("holograms.json"),
                "{\"arrows\": [{\"id\": \"hall\", \"x\": 0, \"y\": 64, \"z\": 0, \"count\": 2, \"blinkTicks\": 5}]}");
        // %player% is filled with the clicking player, so clicking MINE adds 5 points to that
        // player.
        Files.writeString(config.resolve("worlds.json"), "{\"resources\": [{\"label\": \"Mine\", \"icon\": \"minecraft:stone\","
                + " \"command\": \"recraftcore afkpoints give %player% 5\", \"asServer\": true}], \"building\": []}");
        HostFixture.acceptRules();
    }

    private static ServerPlayer dev() {
        return HostFixture.host().player;
    }

    /**
     * Reads the stored value from ProgressionStore, so it reflects what commands and ticks have
     * saved.
     */
    private static double points() {
        return ProgressionStore.get(dev().getUUID()).points;
    }

    private static List<Display.BlockDisplay> arrows() {
        // The block displays in the player's level tagged with ArrowService.TAG.
        return DisplayEntities.ours(dev().serverLevel(), Display.BlockDisplay.class, ArrowService.TAG);
    }

    @Test
    void pointsShownToSelfAndToConsole() {
        // The displayed count is the stored points truncated to a whole number by the long cast.
        assertTrue(out("/afkpoints").contains("§7Tu as §e" + (long) points() + " points§7, gain x1, encore §f"));
        assertTrue(out("console /afkpoints Dev").contains("Dev a §e"));
    }

    @Test
    void zonesAndSpotListedSavedAndRemoved() throws Exception {
        // With no rate given, a new zone earns 1 point per minute.
        String set = out("/recraftcore afkzone set hall 100 60 100 109 62 109", "/recraftcore afkzone list");
        assertTrue(set.contains("Zone AFK §fhall §acreee§a, §e1 §apoint(s) par minute."), set);
        assertTrue(set.contains("§fhall §7minecraft:overworld §8| §7100 60 100 a 109 62 109"), set);
        assertTrue(Files.readString(config.resolve("zones.json")).contains("\"hall\""));
        assertTrue(out("/recraftcore afkzone spawn").contains("Point d'arrivee de §f/afk §aplace ici."));
        assertEquals("minecraft:overworld", ConfigManager.afkPoints().spotDimension);
        assertTrue(out("/recraftcore afkzone remove hall").contains("Zone AFK §fhall §asupprimee."));
        assertTrue(out("/recraftcore afkzone remove hall").contains("Aucune zone AFK nommee §fhall"));
        // The spot dimension is emptied and saved so the other tests start without an arrival
        // spot.
        ConfigManager.afkPoints().spotDimension = "";
        ConfigManager.saveAfkPoints();
    }

    @Test
    void afkGoesToTheFirstZoneCentreOrSaysItIsClosed() {
        assertTrue(out("/afk").contains("La zone AFK n'est pas encore ouverte."));
        out("/recraftcore afkzone set quai 20 70 20 29 72 29", "/afk");
        // Corners 20 70 20 and 29 72 29 send the player to 25.0, 70.0, 25.0, the horizontal middle
        // of blocks 20 to 29 and the zone's lowest y.
        assertEquals(25.0, dev().getX());
        assertEquals(70.0, dev().getY());
        assertEquals(25.0, dev().getZ());
        out("/recraftcore afkzone remove quai");
    }

    @Test
    void standingInAZoneEarnsUpToTheDailyCap() {
        out("console /recraftcore afkpoints set Dev 0");
        // The position -5 64 -5 lies inside the zone from -10 60 -10 to 0 70 0 created next.
        dev().teleportTo(dev().serverLevel(), -5, 64, -5, 0, 0);
        out("/recraftcore afkzone set champ -10 60 -10 0 70 0", "console /recraftcore afkzone list");
        // The rate is raised to 60 per minute in memory. 100 ticks are 5 seconds at 20 ticks per
        // second, which is worth about 5 points, hence the window of more than 3 and less than 7.
        ConfigManager.zones().find("champ").pointsPerMinute = 60;
        String earning = out("tick 100");
        assertTrue(earning.contains("[actionbar] Zone AFK · "), earning);
        assertTrue(points() > 3 && points() < 7, "points " + points());
        // 1300 more ticks bring the total to 1400 ticks, which is 70 seconds and past the
        // one-minute cap, so points stop at exactly 60.
        String capped = out("tick 1300");
        assertEquals(60.0, points(), 0.001);
        assertTrue(capped.contains("[actionbar] Plafond du jour atteint, reviens demain."), capped);
        out("/recraftcore afkzone remove champ");
    }

    /** Two accounts from one (non-local) address: only one of them earns at a time. */
    @Test
    void oneAccountPerAddressEarns() {
        // Both accounts log in from the same address, and then both are placed inside the zone.
        out("login Ann 0 203.0.113.7", "login Ben 0 203.0.113.7", "/recraftcore afkzone set porte 200 60 200 209 62 209");
        ConfigManager.zones().find("porte").pointsPerMinute = 60;
        for (String name : List.of("Ann", "Ben")) {
            ServerPlayer p = HostFixture.host().server.getPlayerList().getPlayerByName(name);
            p.teleportTo(p.serverLevel(), 205, 61, 205, 0, 0);
        }
        // 300 ticks (a whole number of blink and rebuild periods), so the guide arrows keep their phase.
        String said = out("tick 300");
        // One account's action bar shows earning, while the other's says another account on the
        // connection is already earning.
        assertTrue(said.contains("[actionbar] (Ann) Zone AFK · "), said);
        assertTrue(said.contains("[actionbar] (Ben) Un autre compte de ta connexion gagne déjà les points."), said);
        out("/recraftcore afkzone remove porte");
    }

    @Test
    void adminGivesTakesAndSetsPoints() throws Exception {
        out("console /recraftcore afkpoints set Dev 12");
        // 12 + 30 = 42; taking 50 from 42 stops at 0 rather than going negative.
        assertTrue(out("console /recraftcore afkpoints give Dev 30").contains("Points AFK de §fDev §a: §f42"));
        assertTrue(out("console /recraftcore afkpoints take Dev 50").contains("Points AFK de §fDev §a: §f0"));
        out("console /recraftcore afkpoints set Dev 7");
        // The set value is written to progression.json right away, stored as a double.
        assertTrue(Files.readString(ProgressionStore.dir().resolve("progression.json")).contains("\"points\": 7.0"));
    }

    @Test
    void guideArrowsBuiltBlinkingAndRemoved() {
        // The arrows from holograms.json already exist when the test starts.
        assertEquals(28, arrows().size());
        out("tick 5");
        // Brightness is read from the saved NBT. Two steps of 5 ticks match blinkTicks, so at
        // least one of the first two displays must differ between the readings.
        int before = brightness(arrows().get(0));
        out("tick 5");
        assertTrue(before != brightness(arrows().get(0)) || before != brightness(arrows().get(1)));
        // clear reports how many entities it removed, and refresh rebuilds the same number.
        assertTrue(out("/recraftcore holo clear").contains("28 entite(s) retiree(s)."));
        out("/recraftcore holo refresh");
        assertEquals(28, arrows().size());
    }

    private static int brightness(Display.BlockDisplay e) {
        return e.saveWithoutId(new net.minecraft.nbt.CompoundTag()).getCompound("brightness").getInt("block");
    }

    @Test
    void hudHideListFromLoginAndAfterReload() throws Exception {
        assertTrue(HudVisibility.isHidden("clock") && HudVisibility.isHidden("reliefmap:minimap"));
        assertFalse(HudVisibility.isHidden("season"));
        // A hidden layer's Pre event is cancelled, while a layer missing from the list is drawn.
        assertTrue(layerCancelled("reliefmap:minimap"));
        assertFalse(layerCancelled("seasonhud:season"));

        // Season in capitals still hides season, and clock stops being hidden, so a reload
        // replaces the list instead of merging it.
        Files.writeString(config.resolve("hud.json"), "{\"hide\": [\"Season\"]}");
        out("/recraftcore reload");
        assertTrue(HudVisibility.isHidden("season") && !HudVisibility.isHidden("clock"));
        assertTrue(layerCancelled("seasonhud:season"));
    }

    private static boolean layerCancelled(String id) {
        // Only the layer id is given and the other arguments are null, so the cancelling listener
        // decides from the id alone.
        return NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(null, null, ResourceLocation.parse(id), null))
                .isCanceled();
    }

    @Test
    void worldsScreenPicksACategoryThenTravels() throws Exception {
        assertTrue(out("/worlds").contains("[screen] WorldsScreen"));
        // The click picks the resources category, and the screen dump then lists its entries in
        // capitals.
        String list = out("click 160 140", "screen");
        assertTrue(list.contains("text \"RESSOURCES\"") && list.contains("text \"MINE\""), list);
        out("console /recraftcore afkpoints set Dev 0");
        HostFixture.click("MINE");
        // Points are set to 0 first, so exactly 5.0 shows that the MINE command ran once.
        assertEquals(5.0, points());
        // recraftmondes.json, when there, lists the worlds instead of worlds.json.
        Files.writeString(HostFixture.folder().resolve("config/recraftmondes.json"),
                "{\"mondes\": [{\"groupe\": \"ressources\", \"nom\": \"nether\", \"dimension\": \"minecraft:the_nether\"}]}");
        list = out("/worlds", "click 160 140", "screen");
        // The nether entry replaces MINE entirely, so worlds.json is not merged with it.
        assertTrue(list.contains("text \"NETHER\"") && !list.contains("text \"MINE\""), list);
    }
}
