/*
 * Tests the grade-gated commands (homes, teleport requests, /back, /rtp, portable blocks, /hat,
 * /fly, kits) and the sync of grades to LuckPerms. Two players are used, with limits from SEED.
 * Dev is in "ancien": 5 homes, 1 s warmup, no cooldown, and the listed evbeno.cmd permissions. Bob
 * is in "lent": 1 home, 1 s warmup, 60 s cooldown, and none of those permissions. start() writes
 * and installs the seed, logs Bob in and accepts the rules for both. The tests share players,
 * positions, homes and cooldowns, so their @Order matters.
 */
package fr.evbeno.core.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.HostFixture.out;

import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.data.GradeStore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.Host;
import standin.HostFixture;
import standin.LuckPermsStandIn;

/** Grade commands and their services, with LuckPerms groups (Dev in "ancien", Bob in "lent"). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GradeCommandsTest {

    /**
     * "ancien" also inherits "habitue"; the warmup of "1" matches the "dans §f1 s" message and the
     * 20-tick wait seen below.
     */
    private static final String SEED = """
            {"groups": {
              "ancien": {"weight": 30, "permissions": {"evbeno.cmd.back": true, "evbeno.cmd.rtp": true,
                "evbeno.cmd.craft": true, "evbeno.cmd.anvil": true, "evbeno.cmd.ec": true, "evbeno.cmd.hat": true,
                "evbeno.cmd.fly": true}, "parents": ["habitue"],
                "meta": {"evbeno.homes": "5", "evbeno.tp.warmup": "1", "evbeno.tp.cooldown": "0"}},
              "habitue": {"weight": 10},
              "lent": {"meta": {"evbeno.homes": "1", "evbeno.tp.warmup": "1", "evbeno.tp.cooldown": "60"}}},
             "users": {"Dev": {"parents": ["ancien"]}, "Bob": {"parents": ["lent"]}}}
            """;

    /**
     * Looked up by id so the kit test can count how many are in the inventory.
     */
    private static final Item APPLE = BuiltInRegistries.ITEM.get(ResourceLocation.parse("minecraft:golden_apple"));

    private static Host host;
    private static ServerPlayer dev;
    private static ServerPlayer bob;
    private static LuckPermsStandIn luckPerms;

    @BeforeAll
    static void start() throws Exception {
        host = HostFixture.host();
        Path seed = HostFixture.gameDir().resolve("luckperms.json");
        Files.writeString(seed, SEED);
        // Kept so the apply test can compare its push count before and after.
        luckPerms = LuckPermsStandIn.install(seed);
        dev = host.player;
        HostFixture.run("login Bob");
        bob = host.server.getPlayerList().getPlayerByName("Bob");
        HostFixture.acceptRules();
        HostFixture.acceptRules(bob);
    }

    @Test
    @Order(2)
    void sethomeSavesWithinLimitAndRefusesBadNamesAndTheLimit() {
        bob.moveTo(5, 64, 5);
        assertTrue(out("as Bob /sethome Base").contains("Home §fbase§a pose (1/1)"));
        // "Base" is saved under the key "base", which is why the later "base" overwrites it.
        GradeStore.Location home = GradeStore.get(bob.getUUID()).homes.get("base");
        assertEquals(5.0, home.x);
        assertTrue(out("as Bob /sethome Bad-Name").contains("Nom invalide"));
        // Bob's group allows one home, and he already has it.
        assertTrue(out("as Bob /sethome other").contains("Tu as déjà 1 home(s) sur 1"));
        // Overwriting the same home stays allowed at the limit.
        assertTrue(out("as Bob /sethome base").contains("pose (1/1)"));
    }

    @Test
    @Order(4)
    void homeWaitsTheWarmupThenTeleportsAndMovingCancels() {
        // Dev's home is at x = 100, then he returns to x = 0.
        out("move 100 64 100", "/sethome maison", "move 0 64 0");
        assertTrue(out("/home maison").contains("dans §f1 s§7, ne bouge pas"));
        // A move to x = 3 during the warmup cancels the teleport.
        assertTrue(out("move 3 64 0", "tick").contains("Teleportation annulee, tu as bouge"));
        // From x = 3, after 19 ticks Dev is still at 3; the 20th tick moves him to 100, so 1 s
        // equals 20 ticks.
        out("/home maison", "tick 19");
        assertEquals(3.0, dev.getX());
        out("tick");
        assertEquals(100.0, dev.getX());
    }

    @Test
    @Order(3)
    void cooldownStillRunningRefusesTheNextTeleport() {
        bob.moveTo(50, 64, 50);
        out("as Bob /sethome base", "as Bob /home", "tick 20");
        // Bob's 60 s cooldown started with the teleport above, so the next /home is refused with
        // 1min left.
        assertTrue(out("as Bob /home").contains("(Bob) §7[Evbeno Core] §cTeleportation disponible dans §f1min"));
    }

    @Test
    @Order(5)
    void homesListsClickableHomesAndDelhomeDeletes() {
        out("move 1 64 1", "/sethome a");
        assertTrue(out("/homes").contains("§a[a]"));
        assertTrue(out("/delhome a").contains("Home §fa§7 supprime"));
        assertFalse(GradeStore.get(dev.getUUID()).homes.containsKey("a"));
    }

    @Test
    @Order(6)
    void tpaSendsARequestWithButtonsThatExpires() throws InterruptedException {
        String said = out("/tpa Bob");
        assertTrue(said.contains("(Bob) §7[Evbeno Core] §fDev§7 demande a venir a toi. [Accepter] [Refuser]"), said);
        // An expiry of 0 plus a 2 ms sleep makes the request stale by the next tick; finally
        // restores 60 for the tpa tests that follow.
        ConfigManager.grades().tpaExpirySeconds = 0;
        try {
            out("/tpa Bob");
            Thread.sleep(2);
            out("tick 20");
            assertTrue(out("as Bob /tpaccept").contains("(Bob) §7[Evbeno Core] §7Aucune demande"));
        } finally {
            ConfigManager.grades().tpaExpirySeconds = 60;
        }
    }

    @Test
    @Order(7)
    void tpacceptTeleportsAfterWarmupTpdenyAndTpacancelDrop() {
        bob.moveTo(-40, 70, 8);
        out("move 0 64 0", "/tpa Bob", "as Bob /tpaccept", "tick 20");
        // After Bob accepts and the warmup passes, Dev is at Bob's x = -40.
        assertEquals(-40.0, dev.getX());
        assertTrue(out("/tpahere Bob", "as Bob /tpdeny").contains("§fBob§7 a refuse ta demande"));
        assertTrue(out("/tpa Bob", "/tpacancel").contains("Demande(s) annulee(s)"));
        // After /tpacancel, Bob has nothing left to accept.
        assertTrue(out("as Bob /tpaccept").contains("Aucune demande"));
    }

    @Test
    @Order(8)
    void backReturnsToTheDeathPointKeptThroughRespawn() {
        // 40 damage kills Dev at x = 77, which is saved as the /back point and outlasts the
        // respawn.
        out("move 77 64 77", "hurt 40", "respawn");
        // The respawned player is a new entity.
        dev = host.player;
        assertEquals(77.0, GradeStore.get(dev.getUUID()).back.x);
        out("/back", "tick 20");
        assertEquals(77.0, dev.getX());
    }

    @Test
    @Order(1)
    void aServiceTeleportStoresTheDeparturePointForBack() {
        out("move 300 64 300", "/sethome loin", "move 12 64 12", "/home loin", "tick 20");
        // A /home from x = 12 stores 12 as the point /back returns to.
        assertEquals(12.0, GradeStore.get(dev.getUUID()).back.x);
    }

    @Test
    @Order(9)
    void rtpTeleportsToASafeSurfaceSpotThenItsCooldownRefuses() {
        ConfigManager.grades().rtpRadius = 16;
        BlockPos spawn = host.server.overworld().getSharedSpawnPos();
        out("move 1000 64 1000", "/rtp", "tick 20");
        // Dev lands within 17 blocks of the spawn on X and at the spawn's height.
        assertTrue(Math.abs(dev.getX() - spawn.getX()) <= 17 && dev.getY() == spawn.getY());
        assertTrue(out("/rtp").contains("/rtp disponible dans"));
    }

    @Test
    @Order(10)
    void portableBlocksOpenTheirMenus() {
        assertTrue(out("/craft").contains("[screen] CraftingMenu"));
        assertTrue(out("/anvil").contains("[screen] AnvilMenu"));
        assertTrue(out("/ec").contains("[screen] ChestMenu container.enderchest"));
        // Bob's group lacks the permission, so the command names the grade needed.
        assertTrue(out("as Bob /craft").contains("Reserve au grade §fVIP"));
    }

    @Test
    @Order(11)
    void hatWearsOneHeldItemHandsTheOldOneBackAndRefusesACursedHelmet() {
        dev.getInventory().setItem(4, new ItemStack(Items.DIAMOND, 3));
        dev.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.PAPER));
        // "slot 5" selects the slot at index 4, whose stack drops from 3 to 2.
        out("slot 5", "/hat");
        // Index 3 of the armor list is the head slot.
        assertTrue(dev.getInventory().armor.get(3).is(Items.DIAMOND));
        assertEquals(2, dev.getInventory().getItem(4).getCount());
        // The paper that was worn goes back into the inventory.
        assertTrue(dev.getInventory().items.stream().anyMatch(s -> s.is(Items.PAPER)));

        ItemStack cursed = new ItemStack(Items.DIAMOND);
        // A diamond enchanted with PREVENT_ARMOR_CHANGE acts as the cursed helmet.
        cursed.set(DataComponents.ENCHANTMENTS, new ItemEnchantments(Map.of(new Enchantment(new DataComponentMap(
                Map.of(EnchantmentEffectComponents.PREVENT_ARMOR_CHANGE, Unit.INSTANCE))), 1)));
        dev.setItemSlot(EquipmentSlot.HEAD, cursed);
        assertTrue(out("/hat").contains("Ton casque est maudit"));
        // The refused /hat leaves the helmet untouched.
        assertEquals(cursed, dev.getItemBySlot(EquipmentSlot.HEAD));
    }

    @Test
    @Order(12)
    void flyTogglesAndAGameModeChangeRemovesIt() {
        assertTrue(out("/fly").contains("Vol active"));
        assertTrue(dev.getAbilities().mayfly);
        dev.setGameMode(GameType.ADVENTURE);
        out("tick 20");
        // Switching to adventure takes flight away within the next ticks.
        assertFalse(dev.getAbilities().mayfly);
        dev.setGameMode(GameType.SURVIVAL);
        assertTrue(out("as Bob /fly").contains("Reserve au grade"));
    }

    @Test
    @Order(13)
    void kitGivesTheBestTierOnceThenKitsListsIt() {
        int before = dev.getInventory().countItem(APPLE);
        assertTrue(out("/kit").contains("Tu as recu ton §9Kit Ancien"));
        // The best kit for "ancien" gives 8 golden apples.
        assertEquals(before + 8, dev.getInventory().countItem(APPLE));
        // The same kit is then locked for 168 hours.
        assertTrue(out("/kit").contains("disponible dans §f168h"));
        // /kits marks lower kits as replaced by the better one.
        assertTrue(out("/kits").contains("remplace par un kit superieur"));
    }

    @Test
    @Order(14)
    void gradesApplyWritesTheGrantsToLuckPermsAndVoirShowsThem() throws Exception {
        int pushes = luckPerms.pushes;
        String said = out("console /recraftcore grades apply", "tick");
        assertTrue(said.contains("§aveteran §7: 0 permission(s), 4 meta(s)."), said);
        // The apply writes to LuckPerms exactly once.
        assertEquals(pushes + 1, luckPerms.pushes);
        String file = Files.readString(HostFixture.gameDir().resolve("luckperms.json"));
        assertTrue(file.contains("[VETERAN]") && file.contains("\"evbeno.afk_minutes\": \"25\""), file);
        String voir = out("/recraftcore grades voir Bob");
        // "voir" reads Bob's limits from "lent" (1, 1 s, 60 s) and reports that hat is not
        // granted.
        assertTrue(voir.contains("Bob§7 homes 1, warmup 1 s, cooldown 60 s") && voir.contains("evbeno.cmd.hat §cnon"), voir);
    }

    @Test
    @Order(15)
    void damageCancelsTheWarmupAndAHitFromAnotherStartsTheCombatLock() {
        out("move 0 64 0", "/sethome maison2");
        // Taking damage during the warmup cancels the teleport.
        assertTrue(out("/home maison2", "hurt 1").contains("Teleportation annulee, tu as pris des dégâts"));
        // A hit from Bob starts the combat lock, which then refuses /home.
        out("hurt 1 Bob");
        assertTrue(out("/home maison2").contains("Tu es en combat"));
    }
}
