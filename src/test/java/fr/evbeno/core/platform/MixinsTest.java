package fr.evbeno.core.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evbeno.core.entity.NpcEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.HostFixture;

/** The mod's mixins, applied by the host as the loader applies them, and the loader's events forwarded to CoreEvents. */
class MixinsTest {

    /** The test running now: CoreEvents keeps its listeners, so each acts only while the test that registered it runs. */
    private static Object running;

    @BeforeEach
    void nextTest() {
        running = new Object();
    }

    /** Whether the test that calls this is still the one running, asked later by its listeners. */
    private static BooleanSupplier mine() {
        Object test = running;
        return () -> running == test;
    }

    /** The extra EvbenoCoreData tag survives the player's save at logout and load at login. */
    @Test
    void coreDataSurvivesSaveAndLoad() {
        var host = HostFixture.host();
        ServerPlayer alex = host.login("Alex", 0);
        EntityData.of(alex).putString("film", "intro");
        host.server.getPlayerList().logout(alex);
        ServerPlayer back = host.login("Alex", 0);
        assertEquals("intro", EntityData.of(back).getString("film"));
        // An entity whose data was never asked for writes no key.
        assertFalse(host.player.saveWithoutId(new net.minecraft.nbt.CompoundTag()).contains(EntityData.NBT_KEY));
    }

    /** After a death the respawned player is a new entity that keeps only the persisted part of the data. */
    @Test
    void persistedCoreDataFollowsTheRespawnedPlayer() {
        var host = HostFixture.host();
        ServerPlayer before = host.player;
        CompoundTag persisted = new CompoundTag();
        persisted.putBoolean("seen", true);
        EntityData.of(before).put(EntityData.PERSISTED_NBT_TAG, persisted);
        EntityData.of(before).putString("session", "lost at death");
        HostFixture.run("hurt 100", "respawn");
        ServerPlayer after = host.player;
        assertTrue(EntityData.of(after).getCompound(EntityData.PERSISTED_NBT_TAG).getBoolean("seen"));
        assertFalse(EntityData.of(after).contains("session"));
        // Left without data, as the other tests find the player.
        EntityData.of(after).remove(EntityData.PERSISTED_NBT_TAG);
    }

    /** A server explosion's block list reaches DETONATE, and a block taken off it stays. */
    @Test
    void detonateListenersSeeAndTrimTheBlast() {
        ServerLevel level = HostFixture.host().server.overworld();
        BlockPos kept = new BlockPos(100, 70, 100), blown = kept.east();
        level.setBlock(kept, Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(blown, Blocks.STONE.defaultBlockState(), 3);
        List<BlockPos> seen = new ArrayList<>();
        BooleanSupplier mine = mine();
        CoreEvents.DETONATE.register((lvl, blocks) -> {
            if (!mine.getAsBoolean()) return;
            seen.addAll(blocks);
            blocks.remove(kept);
        });
        HostFixture.run("explode 100.5 70.5 100.5 2");
        assertTrue(seen.contains(kept) && seen.contains(blown));
        assertFalse(level.getBlockState(kept).isAir());
        assertTrue(level.getBlockState(blown).isAir());
    }

    /** A vetoed toss puts the stack back in the inventory and spawns nothing; others drop. */
    @Test
    void vetoedTossReturnsTheItem() {
        ServerPlayer player = HostFixture.host().player;
        BooleanSupplier mine = mine();
        CoreEvents.TOSS.register((p, stack) -> !mine.getAsBoolean() || !stack.is(Items.DIAMOND));
        player.getInventory().setItem(player.getInventory().selected, new ItemStack(Items.DIAMOND, 3));
        HostFixture.run("drop all");
        assertEquals(3, player.getInventory().countItem(Items.DIAMOND));
        for (var e : player.serverLevel().getAllEntities()) {
            assertFalse(e instanceof net.minecraft.world.entity.item.ItemEntity item && item.getItem().is(Items.DIAMOND));
        }
        player.getInventory().setItem(player.getInventory().selected, new ItemStack(Items.PAPER, 2));
        HostFixture.run("drop");
        assertEquals(1, player.getInventory().countItem(Items.PAPER));
    }

    /**
     * Listeners on COMMAND, SPAWN, PLACE, LIVING_DESTROY_BLOCK and PICKUP receive the game's
     * actions started from the console, and a denied (or handled) one does not happen.
     */
    @Test
    void forwardedEventsReachListenersThatMayStopThem() {
        HostFixture.acceptRules();
        ServerPlayer dev = HostFixture.host().player;
        ServerLevel level = dev.serverLevel();
        List<Object> seen = new ArrayList<>();
        BooleanSupplier mine = mine();
        CoreEvents.COMMAND.register(parse -> !mine.getAsBoolean() || !parse.getReader().getString().startsWith("recraftcore npc remove"));
        CoreEvents.SPAWN.register((lvl, e) -> !mine.getAsBoolean() || !(e instanceof NpcEntity npc && npc.configId().equals("refused")));
        CoreEvents.PLACE.register((e, lvl, pos) -> !mine.getAsBoolean() || seen.add(e) && pos.getX() != 51);
        CoreEvents.LIVING_DESTROY_BLOCK.register((e, pos) -> !mine.getAsBoolean() || !seen.add(e));
        CoreEvents.PICKUP.register((item, p) -> mine.getAsBoolean() && seen.add(item));
        String out = HostFixture.out("/recraftcore npc add garde Garde",
                "/recraftcore npc add refused Refused", "tick 1", "/recraftcore npc remove garde",
                "place 50 70 50 minecraft:stone", "place 51 70 50 minecraft:stone", "mobbreak 50 70 50");
        List<String> npcs = new ArrayList<>();
        for (Entity e : level.getAllEntities()) if (e instanceof NpcEntity npc) npcs.add(npc.configId());
        assertEquals(List.of("garde"), npcs);
        // The first stone is placed and the mob spares it; the second placement is denied.
        assertTrue(out.endsWith("[block] 50 70 50 minecraft:stone"), out);
        assertEquals(List.of(dev, dev), seen.subList(0, 2));
        assertTrue(seen.get(2) instanceof NpcEntity npc && npc.configId().equals("garde"));

        ItemEntity paper = new ItemEntity(level, dev.getX(), dev.getY(), dev.getZ(), new ItemStack(Items.PAPER, 5));
        level.addFreshEntity(paper);
        int before = dev.getInventory().countItem(Items.PAPER);
        HostFixture.run("pickup");
        assertTrue(seen.contains(paper) && paper.isAlive());
        assertEquals(before, dev.getInventory().countItem(Items.PAPER));
    }
}
