/*
 * Covers the pages the menu requests: an OpenPageC2S goes to the server through Net, and the
 * ShowPageS2C page that comes back through Loopback is read as flat rows. Before the host starts,
 * start writes ServerGoal world data and config plus a reward list, so the profile, leaderboard,
 * season goal and rewards pages have known numbers. Other tests toggle favourites, claim the daily
 * reward and prestige, checking both the chat and ProgressionStore. The news test rewrites
 * menu.json and news.json on disk, and those edits stay in place for later tests.
 */
package fr.evbeno.core.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.HostFixture.send;
import static standin.HostFixture.shown;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.data.ProgressionStore;
import fr.evbeno.core.menu.MenuButton;
import fr.evbeno.core.network.ClaimDailyC2S;
import fr.evbeno.core.network.Net;
import fr.evbeno.core.network.OpenMenuS2C;
import fr.evbeno.core.network.OpenPageC2S;
import fr.evbeno.core.network.PrestigeC2S;
import fr.evbeno.core.network.ToggleFavoriteC2S;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.HostFixture;
import standin.Loopback;

/** The pages the menu asks for, built on the server and received by the client. */
class PagesTest {

    private static ServerPlayer player;

    @BeforeAll
    static void start() throws Exception {
        // Seeds two contributions, Dev with 50 and Alice with 80, plus 25 server bucket points and
        // 2 completed orders.
        CompoundTag data = new CompoundTag();
        ListTag list = new ListTag();
        // Dev's entry is stored with no Name, so the page must resolve his name from the UUID,
        // which is built the way offline-mode player UUIDs are.
        list.add(contribution(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes()), null, 50));
        list.add(contribution(UUID.randomUUID(), "Alice", 80));
        data.put("Contributions", list);
        data.putLong("ServerBucket", 25);
        data.putInt("CompletedOrders", 2);
        // Four orders and milestones at 100 and 500 give the figures the season goal page is
        // checked against.
        HostFixture.write("config/servergoal.json", "{\"objectiveName\": \"Grand Chantier\","
                + " \"orders\": [{}, {}, {}, {}], \"milestones\": [{\"threshold\": 100}, {\"threshold\": 500}]}");
        // Written compressed to world/data/servergoal_data.dat before the player is created.
        NbtIo.writeCompressed(data, Files.createDirectories(HostFixture.folder().resolve("world/data")).resolve("servergoal_data.dat"));
        // A single reward worth 30%; the rewards page is expected to fill in the remaining 70% as
        // Rien.
        HostFixture.write("config/chatexpert/rewards.json",
                "[{\"label\": \"8 lingots d'or\", \"percent\": 30, \"command\": \"give %player% minecraft:gold_ingot 8\"}]");
        player = HostFixture.host().player;
        HostFixture.acceptRules();
    }

    /**
     * Builds one contribution entry; Name is left out when null.
     */
    private static CompoundTag contribution(UUID id, String name, long points) {
        CompoundTag c = new CompoundTag();
        c.putUUID("Id", id);
        if (name != null) c.putString("Name", name);
        c.putLong("Points", points);
        return c;
    }

    /**
     * Sends the request, then formats whichever ShowPageS2C Loopback received last, using the
     * shared pageRows.
     */
    private static String page(String id) {
        Net.toServer(new OpenPageC2S(id));
        return PlayerCommandsTest.pageRows();
    }

    /**
     * Keys of the buttons in the last menu packet received.
     */
    private static List<String> menuKeys() {
        return Loopback.received(OpenMenuS2C.class).buttons.stream().map(MenuButton::key).toList();
    }

    @Test
    void favouriteToggledAndMenuResentFavouritesFirst() {
        // Toggling resends the menu with the favourite as the first button; toggling it again
        // removes it from the store and from first place.
        Net.toServer(new ToggleFavoriteC2S("PAGE:leaderboard"));
        assertEquals("PAGE:leaderboard", menuKeys().get(0));
        assertTrue(Loopback.received(OpenMenuS2C.class).buttons.get(0).favorite);
        assertTrue(ProgressionStore.get(player.getUUID()).favorites.contains("PAGE:leaderboard"));
        Net.toServer(new ToggleFavoriteC2S("PAGE:leaderboard"));
        assertFalse(ProgressionStore.get(player.getUUID()).favorites.contains("PAGE:leaderboard"));
        assertFalse(menuKeys().get(0).equals("PAGE:leaderboard"));
    }

    @Test
    void profileThenItsStatsPage() {
        // 72000 ticks at 20 ticks per second is one hour, shown as 1h 0m.
        player.awardStat(Stats.CUSTOM.get(Stats.PLAY_TIME), 72000);
        player.awardStat(Stats.CUSTOM.get(Stats.DEATHS), 3);
        String rows = page("profile");
        assertTrue(rows.contains("&fStatistiques de jeu | &e1h 0m | PAGE profile:stats"), rows);
        assertTrue(rows.contains("Contribution ServerGoal | &e50"), rows);
        rows = page("profile:stats");
        assertTrue(rows.contains("&fMorts | &e3"), rows);
    }

    @Test
    void leaderboardReadFromWorldDataWithNamesResolved() {
        String rows = page("leaderboard");
        // Alice's 80 ranks above Dev's 50, and Dev's name is found even though the data has none.
        assertTrue(rows.contains("&6#1 &fAlice | &e80 pts"), rows);
        assertTrue(rows.contains("&7#2 &aDev | &e50 pts"), rows);
    }

    @Test
    void seasonGoalLiveScoreRankAndMilestones() {
        page("seasongoal");
        var live = Loopback.received(fr.evbeno.core.network.ShowPageS2C.class).page.sections.get(0);
        assertEquals("&d&lGrand Chantier", live.header);
        // 2 of the 4 configured orders are completed.
        assertEquals("&e2 &7/ &e4", live.rows.get(0).right);
        // Dev's 50 points place him #2, behind Alice.
        assertEquals("&e50 &7(#2)", live.rows.get(2).right);
        // The global score is 50 + 80 + 25 = 155, which passes the 100 milestone but not the 500
        // one, so 1 of 2 are passed and 500 is next.
        assertTrue(live.rows.get(2).tooltip.containsAll(List.of("&7Score global du serveur : &f155",
                "&7Paliers franchis : &f1 / 2", "&7Prochain palier : &f500")), live.rows.get(2).tooltip.toString());
    }

    @Test
    void newsGuideAndNewsButtonHiddenWhenEmpty() throws Exception {
        assertTrue(page("news").contains("# &aSysteme de progression"));
        assertTrue(page("guide").contains("# &ePremiers pas"));
        Path config = HostFixture.gameDir().resolve("config/recraftcore");
        JsonObject menu = JsonParser.parseString(Files.readString(config.resolve("menu.json"))).getAsJsonObject();
        // Adds a news button to menu.json, then reloads and reopens the menu so the new button is
        // sent.
        menu.getAsJsonArray("buttons").add(JsonParser.parseString("{\"label\": \"Nouvelles\", \"action\": \"PAGE\", \"value\": \"news\"}"));
        Files.writeString(config.resolve("menu.json"), menu.toString());
        HostFixture.run("console /recraftcore reload", "/menu");
        assertTrue(menuKeys().contains("PAGE:news"));
        JsonObject news = JsonParser.parseString(Files.readString(config.resolve("news.json"))).getAsJsonObject();
        // With no entries left, the news button is dropped from the menu even though it is still
        // configured, and the page shows its empty text.
        news.add("entries", new com.google.gson.JsonArray());
        Files.writeString(config.resolve("news.json"), news.toString());
        HostFixture.run("console /recraftcore reload", "/menu");
        assertFalse(menuKeys().contains("PAGE:news"));
        assertTrue(page("news").contains("Aucune nouvelle"));
    }

    @Test
    void warpsRunTheirCommand() {
        String rows = page("warps");
        assertTrue(rows.contains("&aHub | &8Cliquer pour tp | COMMAND "), rows);
    }

    @Test
    void ranksPageThenDailyClaimThenPrestige() {
        String rows = page("ranks");
        // The daily page is the same as the ranks page.
        assertEquals(rows, page("daily"));
        assertTrue(rows.contains("| CLAIM_DAILY") && rows.contains("| PAGE cosmetics:") && rows.contains("Immortel"), rows);
        double pp = ProgressionStore.get(player.getUUID()).pp;

        // The first claim gives 20 PP and a one-day streak, then resends the ranks page.
        shown(send(new ClaimDailyC2S()), "[chat] Jour 1 - +20 PP | serie : 1 j");
        assertEquals(pp + 20, ProgressionStore.get(player.getUUID()).pp);
        assertEquals(1, ProgressionStore.get(player.getUUID()).streak);
        assertEquals("ranks", Loopback.received(fr.evbeno.core.network.ShowPageS2C.class).page.pageId);
        // A second claim the same day is refused and the PP stay unchanged.
        shown(send(new ClaimDailyC2S()), "Tu as deja reclame");
        assertEquals(pp + 20, ProgressionStore.get(player.getUUID()).pp);

        // Asking to prestige at the current rank leaves prestige at 0; once PP is raised to 999999
        // it succeeds, and PP is reset to the threshold of the prestige floor rank.
        Net.toServer(new PrestigeC2S());
        assertEquals(0, ProgressionStore.get(player.getUUID()).prestige);
        HostFixture.run("console /recraftcore rank set Dev 999999");
        shown(send(new PrestigeC2S()), "[chat] ✦ Dev a prestige ! ✦ x1");
        assertEquals(1, ProgressionStore.get(player.getUUID()).prestige);
        assertEquals(ProgressionService.rankAt(ConfigManager.ranks().prestigeFloorIndex).thresholdPp,
                ProgressionStore.get(player.getUUID()).pp);
        assertTrue(PlayerCommandsTest.pageRows().startsWith("ranks"));
    }

    @Test
    void infoAndRewardsPages() {
        String rows = page("info");
        // One player online out of 20 slots.
        assertTrue(rows.contains("&fJoueurs en ligne | &e1 &7/ &e20"), rows);
        assertTrue(rows.contains("&fStaff en ligne | &aDev"), rows);
        assertTrue(rows.contains("&9Discord | &8Ouvrir | URL https://discord.gg/example"), rows);
        rows = page("rewards");
        // Besides the 30% reward, the leftover 70% is shown as Rien.
        assertTrue(rows.contains("&f8 lingots d'or | &e30%") && rows.contains("&8Rien | &e70%"), rows);
        assertTrue(rows.contains("&f64 lingots de fer | &e~"), rows);
    }
}
