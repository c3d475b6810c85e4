/*
 * Exercises mob stacking, the merging of dropped items and the full-container guard through game
 * actions on one host. Setup enables ground item merging and lowers blockBreakItemLimit to 100 in
 * grounditems.json, then reloads, so a chest holding 128 items counts as too full. Each test works
 * in its own area (x 200, 300, 350 and 400) so merges do not cross between tests. all() scans the
 * whole level by type.
 */
package fr.evbeno.core.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.HostFixture.out;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.HostFixture;

/** Mob stacks, merged ground piles and the container guard, as the game drives them. */
class WorldItemsTest {

    private static ServerPlayer dev;
    private static ServerLevel level;

    @BeforeAll
    static void start() throws Exception {
        HostFixture.acceptRules();
        dev = HostFixture.host().player;
        level = dev.serverLevel();
        Path file = HostFixture.gameDir().resolve("config/recraftcore/grounditems.json");
        // A plain text replace on the saved JSON. It only takes effect if the file holds exactly
        // these key/value texts, spacing included.
        Files.writeString(file, Files.readString(file).replace("\"enabled\": false", "\"enabled\": true")
                .replace("\"blockBreakItemLimit\": 10000000", "\"blockBreakItemLimit\": 100"));
        HostFixture.run("/recraftcore reload");
    }

    private static <T extends Entity> List<T> all(Class<T> type) {
        List<T> out = new ArrayList<>();
        // Collects every loaded entity of the type in the level, not only those near the test
        // area.
        for (Entity e : level.getAllEntities()) if (type.isInstance(e)) out.add(type.cast(e));
        return out;
    }

    @Test
    void animalsMergedIntoOneStackThatSurvivesADeathAndSplitsOnInteraction() {
        // Three cows one block apart, then 40 ticks for the stacker to merge them into a single
        // cow named ×3.
        out("/summon minecraft:cow 200 64 200", "/summon minecraft:cow 201 64 200", "/summon minecraft:cow 202 64 200",
                "tick 40");
        List<Cow> cows = all(Cow.class);
        assertEquals(1, cows.size());
        assertEquals("×3", cows.get(0).getCustomName().getString());

        // Killing the stack takes one away: the same entity stays alive with a count of 2.
        out("/kill @e[type=minecraft:cow]");
        cows = all(Cow.class);
        assertEquals(1, cows.size());
        assertEquals(2, MobStacker.count(cows.get(0)));
        assertTrue(cows.get(0).isAlive());

        // Interacting splits one off into two cows whose counts multiply to 1, so each holds 1.
        // They are discarded afterwards so that no cows linger in the level.
        out("move 200 64 200", "interact");
        cows = all(Cow.class);
        assertEquals(2, cows.size());
        assertEquals(1, MobStacker.count(cows.get(0)) * MobStacker.count(cows.get(1)));
        for (Cow c : cows) c.discard();
    }

    @Test
    void droppedItemsMergedIntoOnePileAndPickedUpInFullStacks() {
        dev.getInventory().clearContent();
        // 4 × 50 = 200 paper, dropped one slot at a time from the same spot so that all of it
        // lands in one pile.
        for (int i = 0; i < 4; i++) dev.getInventory().add(new ItemStack(Items.PAPER, 50));
        out("move 300.5 64 300.5", "slot 1", "drop all", "slot 2", "drop all", "slot 3", "drop all", "slot 4", "drop all");
        List<ItemEntity> piles = all(ItemEntity.class);
        assertEquals(1, piles.size());
        ItemEntity pile = piles.get(0);
        assertEquals(200, GroundItemMerger.total(pile));
        // The ×200 name appears after ticks run, not at the moment of the merge.
        out("tick 20");
        assertEquals("×200", pile.getCustomName().getString());
        // Within the toss's pickup delay, the pile stays on the ground.
        out("pickup");
        assertEquals(0, dev.getInventory().countItem(Items.PAPER));

        // With the pickup delay cleared, one touch takes all 200 and the pile is removed. The
        // paper fills slots in full stacks, so slot 0 holds 64.
        pile.setNoPickUpDelay();
        pile.playerTouch(dev);
        assertTrue(pile.isRemoved());
        assertEquals(200, dev.getInventory().countItem(Items.PAPER));
        assertEquals(64, dev.getInventory().getItem(0).getCount());
    }

    @Test
    void hopperBelowAMergedPileTakesItsFullCount() {
        BlockPos pos = new BlockPos(350, 63, 350);
        // Hopper one block below where the items appear. Flag 3 updates neighbours and notifies
        // clients.
        level.setBlock(pos, Blocks.HOPPER.defaultBlockState(), 3);
        HopperBlockEntity hopper = (HopperBlockEntity) level.getBlockEntity(pos);
        for (int i = 0; i < 4; i++) {
            // Four fresh 50-stacks at the same spot merge into one pile of 200.
            level.addFreshEntity(new ItemEntity(level, 350.5, 64, 350.5, new ItemStack(Items.PAPER, 50)));
        }
        ItemEntity pile = all(ItemEntity.class).stream().filter(e -> e.getX() == 350.5).findFirst().orElseThrow();
        assertEquals(200, GroundItemMerger.total(pile));
        // One tick lets the hopper take the whole pile: 200 = 64 + 64 + 64 + 8 over its five
        // slots, with the last one empty.
        out("tick 1");
        assertTrue(pile.isRemoved());
        int[] counts = new int[5];
        for (int i = 0; i < 5; i++) counts[i] = hopper.getItem(i).getCount();
        assertArrayEquals(new int[] {64, 64, 64, 8, 0}, counts);
    }

    @Test
    void fullContainerSparedFromBreaksAndBlastsAndFastCreativeDropsWarned() {
        BlockPos pos = new BlockPos(400, 64, 400);
        // The chest gets 128 books, above the limit of 100 set in start. Breaking it is refused
        // with the count shown, and neither the blast nor the mob break removes it.
        String said = out("/recraftcore npc add garde Garde", "tick 1", "place 400 64 400 minecraft:chest",
                "put 400 64 400 minecraft:book 128", "place 401 64 400 minecraft:stone", "break 400 64 400",
                "explode 400.5 64.5 401.5 3", "mobbreak 400 64 400");
        assertTrue(said.contains("Ce conteneur contient trop d'objets (128)"), said);
        // The blast takes the stone beside the chest; neither it nor the mob takes the chest.
        assertTrue(said.contains("[block] 401 64 400 minecraft:air") && !said.contains("400 64 400 minecraft:air"), said);
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(pos);

        // Creative mode with 64 books in hand. Ten quick drops must bring the warning, read from
        // the log after the position taken in from.
        dev.setGameMode(GameType.CREATIVE);
        dev.getInventory().setItem(dev.getInventory().selected, new ItemStack(Items.BOOK, 64));
        int from = standin.Out.lines().size();
        for (int i = 0; i < 10; i++) out("drop");
        said = String.join("\n", standin.Out.lines().subList(from, standin.Out.lines().size()));
        assertTrue(said.contains("Tu laches des objets tres vite"), said);
        // Back in survival and with the chest emptied, breaking it is allowed again.
        dev.setGameMode(GameType.SURVIVAL);
        chest.clearContent();
        assertTrue(dev.gameMode.destroyBlock(pos));
    }
}
