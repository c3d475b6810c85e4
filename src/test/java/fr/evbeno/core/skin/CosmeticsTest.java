/*
 * Runs the cosmetics features on one host in a fixed @Order: the starter collection at login,
 * equipping and unlocking skins, opening a box and its scene, the emote wheel, auras, titles as
 * suffixes, rank cosmetics pages, page refresh, adjusting a worn piece, syncing to another player,
 * and last, at 99, the grant API. Balances and ownership carry over from test to test, so a change
 * in one shifts the numbers of the next. HostFixture.click drives client screens by button text,
 * while send and Net calls go straight to the packet handlers.
 */
package fr.evbeno.core.skin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.HostFixture.has;
import static standin.HostFixture.shown;

import fr.evbeno.core.client.ClientNav;
import fr.evbeno.core.client.emote.ClientEmotes;
import fr.evbeno.core.client.rebox.ReboxScene;
import fr.evbeno.core.client.screen.EmoteWheelScreen;
import fr.evbeno.core.client.screen.PageScreen;
import fr.evbeno.core.client.screen.SkinScreen;
import fr.evbeno.core.client.skin.ClientSkinTracker;
import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.data.ProgressionStore;
import fr.evbeno.core.data.TitleStore;
import fr.evbeno.core.emote.EmoteRegistry;
import fr.evbeno.core.menu.Page;
import fr.evbeno.core.network.BuySkinC2S;
import fr.evbeno.core.network.EquipCosmeticC2S;
import fr.evbeno.core.network.EquipSkinC2S;
import fr.evbeno.core.network.Net;
import fr.evbeno.core.network.OpenPageC2S;
import fr.evbeno.core.network.OpenReboxC2S;
import fr.evbeno.core.network.RefreshPageS2C;
import fr.evbeno.core.network.ShowPageS2C;
import fr.evbeno.core.network.SkinEmoteC2S;
import fr.evbeno.core.server.TitleService;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.HostFixture;
import standin.Out;

/** Skins, cosmetics, rebox (its scene drawn), emotes and titles on one host. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CosmeticsTest {

    /**
     * Written before the first host start so the file is seen at startup. Rules are accepted so
     * that commands run.
     */
    @BeforeAll
    static void acceptRules() throws Exception {
        // LuckPerms is there, so worn titles become its suffixes.
        Files.writeString(HostFixture.folder().resolve("luckperms.json"), "{}");
        HostFixture.acceptRules();
    }

    @BeforeEach
    void noScreen() {
        // Each test begins with no screen open and an empty back history, so click and canGoBack
        // see only what the test itself did.
        HostFixture.host();
        ClientNav.clear();
        Minecraft.getInstance().setScreen(null);
    }

    private static ServerPlayer player() {
        return HostFixture.host().player;
    }

    private static UUID uuid() {
        return player().getUUID();
    }

    @Test
    @Order(1)
    void setupLoadsCataloguesAndLoginSendsTheCollection() {
        HostFixture.host();
        // Lower bounds only, so larger catalogues still pass.
        assertTrue(SkinRegistry.size() >= 10 && AuraRegistry.size() >= 3 && EmoteRegistry.size() >= 5);
        List<String> all = Out.lines();
        assertTrue(has(all, "[packet] recraftcore:skin_inventory") && has(all, "[packet] recraftcore:emote_wheel"));
        // Starter gifts: every COMMON skin, then the fixed pieces, aura and emotes.
        assertTrue(ClientSkinTracker.isOwned("top_hat") && ClientSkinTracker.isOwned("pocket_watch"));
        assertTrue(ClientSkinTracker.ownsAura("frost_energy") && ClientSkinTracker.ownsEmote("wave"));
        assertFalse(ClientSkinTracker.isOwned("dragon_crown"));
    }

    @Test
    @Order(2)
    void skinCommandOpensScreenAndEquipWearsOnlyOwnedPieces() {
        // Selects the piece, clicks Equiper, then dumps the screen. Server and client both record
        // top_hat in the head slot.
        List<String> out = HostFixture.run("/skin");
        HostFixture.click("Top_hat");
        out.addAll(HostFixture.click("Equiper"));
        out.addAll(HostFixture.run("screen"));
        shown(out, "[packet] recraftcore:open_skin");
        assertTrue(has(out, "text \"Tete\"") && has(out, "text \"Titres\"") && has(out, "text \"Dragon_crown\""));
        assertEquals("top_hat", ClientSkinTracker.equipped(uuid(), SkinSlot.HEAD));
        assertEquals("top_hat", SkinService.equipped(player()).get("head"));
        // Not owned: the server drops it, nothing changes.
        Net.toServer(new EquipSkinC2S("head", "dragon_crown"));
        assertEquals("top_hat", SkinService.equipped(player()).get("head"));
        // Retirer clears the head slot on the server.
        HostFixture.click("Retirer");
        assertNull(SkinService.equipped(player()).get("head"));
        HostFixture.run("esc");
    }

    @Test
    @Order(3)
    void unlockNeedsShardsAndTwoClicks() {
        HostFixture.run("/skin");
        HostFixture.click("Dragon_crown");
        // With too few shards, both the button and the raw packet refuse and name the 3000 needed.
        List<String> out = HostFixture.click("Debloquer  3000 ✦");
        out.addAll(HostFixture.run("screen"));
        shown(out, "Eclats insuffisants");
        shown(HostFixture.send(new BuySkinC2S("dragon_crown")), "[actionbar] Eclats insuffisants (3000 requis)");
        // 3100 - 3000 leaves 100 shards. The first click only turns the button into Confirmer ?,
        // and the second one unlocks.
        SkinService.grantShards(player(), 3100);
        out = HostFixture.click("Debloquer  3000 ✦");
        out.addAll(HostFixture.click("Confirmer ?"));
        shown(out, "[actionbar] ✔ Skin debloque ! -3000 eclats");
        assertTrue(ClientSkinTracker.isOwned("dragon_crown"));
        assertEquals(100, SkinStore.get(uuid()).shards);
        HostFixture.run("esc");
    }

    @Test
    @Order(4)
    void reboxOpensOnlyWithABoxThenPlaysTheSceneAndReopensTheScreen() throws Exception {
        // Without a box of that tier the server refuses. After one is granted, opening it uses it
        // up (1 to 0) and starts the scene.
        shown(HostFixture.send(new OpenReboxC2S("standard")), "Tu n'as aucune Rebox Skin de ce type");
        SkinService.grantBoxes(player(), "standard", 1);
        HostFixture.run("/skin");
        List<String> out = HostFixture.click("Standard  1");
        shown(out, "[packet] recraftcore:rebox_result");
        assertEquals(0, SkinStore.get(uuid()).boxes("standard"));
        assertTrue(ReboxScene.isActive());
        HostFixture.run("esc");
        // The scene runs on the wall clock (about 17 s): tick until it ends.
        int from = Out.lines().size();
        String stage = null;
        boolean particles = false;
        // At most 300 rounds of 100 ms, about 30 s, which is well over the scene's length. Each
        // round also runs 2 ticks and looks for the game's particles in the world dump.
        for (int i = 0; i < 300 && ReboxScene.isActive(); i++) {
            Thread.sleep(100);
            HostFixture.run("tick 2");
            // The scene's particles are the game's own (end rod, sparks, fireworks).
            particles = particles || HostFixture.out("world").contains("\n    minecraft:");
            ReboxScene scene = ReboxScene.active();
            // The stage is captured only once, the first time the cards show. It must contain the
            // altar model, the ▼ pointer and at least one reel entry.
            if (stage == null && scene != null && scene.cardsVisible()) {
                // The level-stage listener draws the altar, then the card reel under its pointer.
                stage = HostFixture.world("stage after_entities");
                String drawn = stage;
                assertTrue(drawn.contains("geo recraftcore:geo/rebox/reboxskin_") && drawn.contains("\"▼\"")
                        && scene.reel().stream().anyMatch(p -> drawn.contains("\"" + p.display() + "\"")), drawn);
            }
        }
        out = Out.lines().subList(from, Out.lines().size());
        assertFalse(ReboxScene.isActive());
        assertTrue(stage != null && particles);
        // The scene's sounds and chat result were logged during the loop. Once it ends, the skin
        // screen is open again.
        shown(out, "[sound] minecraft:block.conduit.ambient");
        shown(out, "[chat] ◉ Rebox : ");
        shown(out, "[sound] minecraft:block.beacon.deactivate");
        assertInstanceOf(SkinScreen.class, Minecraft.getInstance().screen);
        HostFixture.run("esc");
    }

    @Test
    @Order(5)
    void emotesTabAssignsTheWheelTheWheelPlaysTheEmoteAndWalkingStopsIt() {
        HostFixture.run("/skin");
        // Emotes tab, then Saluer, then added to the wheel, where it takes slot 0.
        List<String> out = HostFixture.click("Emotes");
        HostFixture.click("Saluer");
        HostFixture.click("Ajouter a la roue");
        shown(out, "[screen] CatalogScreen Emotes");
        assertEquals("wave", ClientEmotes.wheel().get(0));
        HostFixture.run("esc", "esc");
        // First person is set beforehand so that the switch to third person when the emote plays
        // can be seen.
        Minecraft.getInstance().options.setCameraType(CameraType.FIRST_PERSON);
        HostFixture.run("key key.recraftcore.emotes");
        // In the wheel: Modifier, the lower-left wedge (5), the emote, then Terminer plays nothing.
        HostFixture.click("Modifier");
        HostFixture.run("click 162 200");
        HostFixture.click("  Saluer");
        out = HostFixture.click("Terminer");
        // Editing puts wave in wedge 5 and sends no emote_sync, and the wheel screen stays open.
        assertEquals("wave", ClientEmotes.wheel().get(5));
        assertFalse(has(out, "emote_sync"), String.join("\n", out));
        assertInstanceOf(EmoteWheelScreen.class, Minecraft.getInstance().screen);
        // A click on a bound wedge plays it once.
        out = HostFixture.click("Saluer");
        // Exactly one emote_sync is sent, the emote plays and the camera goes to third person
        // back. A 2-block move then sends another emote_sync that stops it.
        assertEquals(1, count(out, "[packet] recraftcore:emote_sync"));
        assertTrue(ClientEmotes.isPlaying(uuid()));
        assertEquals(CameraType.THIRD_PERSON_BACK, Minecraft.getInstance().options.getCameraType());
        // Walking a step stops it.
        shown(HostFixture.run("move 2.5 0 0.5"), "[packet] recraftcore:emote_sync");
        assertFalse(ClientEmotes.isPlaying(uuid()));
    }

    @Test
    @Order(6)
    void aurasTabWearsAnOwnedAura() {
        HostFixture.run("/skin");
        HostFixture.click("Auras");
        // frost_energy is owned from the starter gifts, so wearing it is accepted.
        HostFixture.click("Energie de givre");
        HostFixture.click("Porter");
        assertEquals("frost_energy", SkinService.equipped(player()).get("aura"));
        HostFixture.run("esc", "esc");
    }

    @Test
    @Order(7)
    void skinEmoteReachesEveryViewer() {
        // Sending the skin emote results in a skin_emote packet going out.
        shown(HostFixture.send(new SkinEmoteC2S()), "[packet] recraftcore:skin_emote");
    }

    @Test
    @Order(8)
    void titlesAreGrantedWornAsSuffixAndRevoked() throws Exception {
        // Replaces the title catalogue with two titles, architecte and fou, and reloads the
        // config.
        Files.writeString(HostFixture.gameDir().resolve("config/recraftcore/titres.json"),
                "{\"price\":500,\"titles\":[{\"id\":\"architecte\",\"family\":\"Reussite\",\"label\":\"Architecte\","
                        + "\"suffix\":\" &6[Architecte]\"},{\"id\":\"fou\",\"family\":\"Fun\",\"label\":\"Fou\",\"suffix\":\" &d[Fou]\"}]}");
        ConfigManager.load();
        List<String> feedback = new ArrayList<>();
        // Granting to an online name answers at once, and the worn title then shows as the lp
        // suffix.
        TitleService.grant(player().server, "Dev", "architecte", feedback::add);
        assertTrue(feedback.get(0).contains("attribue"));
        shown(HostFixture.run("console /lp user Dev meta info"), "Suffixes of Dev: 100 \" &6[Architecte]\"");
        HostFixture.run("/skin");
        List<String> out = HostFixture.click("Titres");
        out.addAll(HostFixture.run("screen"));
        assertTrue(has(out, "[screen] TitlesScreen") && has(out, "Architecte") && has(out, "Fou"));
        // Offline name unknown to the profile cache: nothing granted.
        TitleService.grant(player().server, "Personne", "fou", feedback::add);
        // Feedback for a name unknown to the profile cache arrives later. The loop waits up to 100
        // rounds of 20 ms plus one tick each, until a second feedback line is there.
        for (int i = 0; i < 100 && feedback.size() < 2; i++) {
            Thread.sleep(20);
            HostFixture.run("tick 1");
        }
        assertTrue(feedback.get(feedback.size() - 1).contains("Pseudo inconnu"));
        // Revoking the worn title clears the suffix and leaves worn empty.
        assertTrue(TitleService.revoke(player().server, uuid(), "Dev", "architecte"));
        shown(HostFixture.run("console /lp user Dev meta info"), "Suffixes of Dev: none");
        assertEquals("", TitleStore.worn(uuid()));
        HostFixture.run("esc");
    }

    @Test
    @Order(9)
    void ranksCosmeticsPagesEquipUnlockedItemsOnly() {
        shown(HostFixture.send(new OpenPageC2S("cosmetics:colors")), "[packet] recraftcore:show_page");
        // Any unlocked color can be equipped. An unknown id leaves the color as it was, and an
        // empty id clears it.
        String color = ProgressionStore.get(uuid()).unlockedColors.iterator().next();
        Net.toServer(new EquipCosmeticC2S("color:" + color));
        assertEquals(color, ProgressionStore.get(uuid()).nameColor);
        Net.toServer(new EquipCosmeticC2S("color:introuvable"));
        assertEquals(color, ProgressionStore.get(uuid()).nameColor);
        Net.toServer(new EquipCosmeticC2S("color:"));
        assertEquals("", ProgressionStore.get(uuid()).nameColor);
    }

    @Test
    @Order(10)
    void refreshPageReplacesTheOpenPageWithoutHistory() {
        ClientNav.clear();
        // A refresh for the same page id replaces the open screen and its title without adding a
        // back entry, so canGoBack stays false.
        Net.toClient(player(), new ShowPageS2C(new Page("a", "Page A")));
        Net.toClient(player(), new RefreshPageS2C(new Page("a", "Page A bis")));
        assertInstanceOf(PageScreen.class, Minecraft.getInstance().screen);
        assertEquals("Page A bis", Minecraft.getInstance().screen.getTitle().getString());
        assertFalse(ClientNav.canGoBack());
        HostFixture.run("esc");
    }

    @Test
    @Order(11)
    void adjustModeMovesAndSavesTheWornPiece() throws Exception {
        // The piece is worn first. The adjust key then opens adjust mode, one press moves it, the
        // hud dump shows X at -0.4688, another press saves it to skin-offsets.json, and the last
        // press leaves.
        SkinService.equip(player(), SkinSlot.BODY, "toolbelt");
        List<String> out = HostFixture.run("key key.recraftcore.skin_adjust", "press 262", "hud", "press 257");
        shown(out, "AJUSTEMENT  toolbelt (body)");
        shown(out, "X -0.4688");
        assertTrue(Files.readString(HostFixture.gameDir().resolve("recraftcore-data/skin-offsets.json")).contains("toolbelt"));
        HostFixture.run("press 259");
    }

    /** Who comes into a player's view, by logging in nearby or walking up, gets its worn look. */
    @Test
    @Order(12)
    void aPlayerComingIntoViewReceivesTheWornLook() {
        // Bob gets his own look from his login, and Dev's as he sees him.
        assertEquals(2, count(HostFixture.run("login Bob"), "[packet] (Bob) recraftcore:skin_sync"));
        // 500 blocks away, nobody is sent a sync. Walking back to x 2.5 brings one sync to each of
        // the two players.
        assertEquals(0, count(HostFixture.run("move 500 0 0.5"), "skin_sync"));
        List<String> out = HostFixture.run("move 2.5 0 0.5");
        assertEquals(1, count(out, "[packet] (Bob) recraftcore:skin_sync"));
        assertEquals(1, count(out, "[packet] recraftcore:skin_sync"));
    }

    /**
     * Counts the lines that contain part anywhere as a substring.
     */
    private static long count(List<String> lines, String part) {
        return lines.stream().filter(l -> l.contains(part)).count();
    }

    @Test
    @Order(99)
    void grantApiIsIdempotentByReferenceAndCompensatesDuplicates() {
        // The reference vote-1 makes the grant happen once: the repeat adds no boxes and answers
        // that it was already honoured.
        List<String> feedback = new ArrayList<>();
        int boxes = SkinStore.get(uuid()).boxes("rare");
        SkinService.grantBoxes(player().server, "Dev", "rare", 2, "vote-1", feedback::add);
        SkinService.grantBoxes(player().server, "Dev", "rare", 2, "vote-1", feedback::add);
        assertEquals(boxes + 2, SkinStore.get(uuid()).boxes("rare"));
        assertTrue(feedback.get(1).contains("deja honoree"));
        // An unknown box tier is refused, with feedback saying so.
        SkinService.grantBoxes(player().server, "Dev", "inconnu", 1, feedback::add);
        assertTrue(feedback.get(2).contains("Palier de coffre inconnu"));
        int shards = SkinStore.get(uuid()).shards;
        // Granting an already owned skin counts as a duplicate and pays 5 shards instead.
        SkinService.Granted g = SkinService.grantOrCompensate(player(), "toolbelt");
        assertTrue(g.duplicate());
        assertEquals(shards + 5, SkinStore.get(uuid()).shards);
        SkinService.equip(player(), SkinSlot.BODY, "toolbelt");
        // revoke returns 1 for the revoked skin and empties the body slot it was worn in.
        assertEquals(1, SkinService.revoke(player(), "toolbelt"));
        assertNull(SkinService.equipped(player()).get("body"));
        // reset with false reports more than zero skins wiped. A first aura grant succeeds and a
        // repeat returns false, and grantAll brings owned up to the full registry size.
        SkinService.Wiped w = SkinService.reset(player(), false);
        assertTrue(w.skins() > 0);
        assertTrue(SkinService.grantAura(player(), "ember_soul") && SkinService.grantEmote(player(), "dance"));
        assertFalse(SkinService.grantAura(player(), "ember_soul"));
        assertTrue(SkinService.grantAll(player()) > 0);
        assertEquals(SkinRegistry.size(), SkinStore.get(uuid()).owned.size());
    }
}
