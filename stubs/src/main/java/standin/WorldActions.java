// Stand-in host's console lines that act on the world as the game would: the player places and
// breaks blocks, fills a container and picks items up; a mob breaks a block; a blast goes off.
// Each goes through the game's path and NeoForge's event; a changed block is printed as [block].
package standin;

import java.util.Comparator;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDestroyBlockEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

final class WorldActions {

    private WorldActions() {}

    /** Runs one of the lines place, break, mobbreak, put, explode, pickup, as typed (split into words). */
    static void run(ServerPlayer player, String[] w) {
        Level level = player.level();
        switch (w[0]) {
            case "place" -> {
                BlockState state = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(w[4])).defaultBlockState();
                atBlock(level, pos(w), pos -> place(player, pos, state));
            }
            case "break" -> atBlock(level, pos(w), player.gameMode::destroyBlock);
            case "mobbreak" -> atBlock(level, pos(w), pos -> mobBreak(level, pos));
            case "put" -> put(level, pos(w), new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(w[4])),
                    w.length > 5 ? Integer.parseInt(w[5]) : 1));
            case "explode" -> explode(level, Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]),
                    w.length > 4 ? Float.parseFloat(w[4]) : 4f);
            case "pickup" -> pickup(player);
            default -> throw new IllegalArgumentException(w[0]);
        }
    }

    private static BlockPos pos(String[] w) {
        return new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
    }

    /** Runs the action at pos, then prints the block there if the action changed it. */
    private static void atBlock(Level level, BlockPos pos, Consumer<BlockPos> action) {
        BlockState before = level.getBlockState(pos);
        action.accept(pos);
        if (level.getBlockState(pos) != before) print(level, pos);
    }

    private static void print(Level level, BlockPos pos) {
        Out.line("[block] " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " "
                + BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock()));
    }

    /** The player places a block (against the one below): NeoForge's EntityPlaceEvent first; a cancelled one places nothing. */
    private static void place(ServerPlayer player, BlockPos pos, BlockState state) {
        Level level = player.level();
        if (!NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state,
                level.getBlockState(pos.below()), player)).isCanceled()) {
            level.setBlock(pos, state, Block.UPDATE_ALL);
        }
    }

    /** The mob nearest to pos breaks that block, as a griefing mob does: NeoForge's LivingDestroyBlockEvent first. */
    private static void mobBreak(Level level, BlockPos pos) {
        Mob mob = level.getEntities(EntityTypeTest.forClass(Mob.class), m -> true).stream()
                .min(Comparator.comparingDouble(m -> m.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5)))
                .orElse(null);
        if (mob == null) {
            Out.line("[host] no mob in " + level.dimension().location());
            return;
        }
        if (!NeoForge.EVENT_BUS.post(new LivingDestroyBlockEvent(mob, pos, level.getBlockState(pos))).isCanceled()) {
            level.destroyBlock(pos, true);
        }
    }

    /** A blast as TNT's (power 4 unless given) through the game's Level.explode; prints each block it took. */
    private static void explode(Level level, double x, double y, double z, float power) {
        level.explode(null, x, y, z, power, Level.ExplosionInteraction.TNT).getToBlow().forEach(pos -> print(level, pos));
    }

    /** Puts the stack into the container at pos, into its empty slots in turn, as a player filling it. */
    private static void put(Level level, BlockPos pos, ItemStack stack) {
        if (!(level.getBlockEntity(pos) instanceof Container box)) {
            Out.line("[host] no container at " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
            return;
        }
        for (int i = 0; i < box.getContainerSize() && !stack.isEmpty(); i++) {
            if (box.getItem(i).isEmpty()) box.setItem(i, stack.split(box.getMaxStackSize(stack)));
        }
        box.setChanged();
    }

    /** The player touches the items lying within its reach, as each tick in the game; prints what it took. */
    private static void pickup(ServerPlayer player) {
        for (ItemEntity item : player.level().getEntitiesOfClass(ItemEntity.class,
                player.getBoundingBox().inflate(1.0, 0.5, 1.0))) {
            Item kind = item.getItem().getItem();
            int before = player.getInventory().countItem(kind);
            item.playerTouch(player);
            int got = player.getInventory().countItem(kind) - before;
            if (got > 0) Out.line("[pickup] " + got + " " + BuiltInRegistries.ITEM.getKey(kind));
        }
    }
}
