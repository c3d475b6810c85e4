package fr.evbeno.core.platform;

import com.mojang.brigadier.ParseResults;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Cross-platform gameplay events. Each {@link Event} holds callbacks invoked in
 * registration order. Command, toss, spawn, place and destroy-block listeners may DENY
 * the action; pickup listeners may handle it; detonate listeners receive the affected blocks.
 */
@SuppressWarnings("unused")
public final class CoreEvents {

    private CoreEvents() {}

    /** Return false to deny the command. */
    @FunctionalInterface
    public interface Command {
        boolean allow(ParseResults<CommandSourceStack> parse);
    }

    /** Return false to deny the drop. */
    @FunctionalInterface
    public interface Toss {
        boolean allow(ServerPlayer player, ItemStack stack);
    }

    /** Return true to handle the pickup; later listeners are then skipped. */
    @FunctionalInterface
    public interface Pickup {
        boolean handle(ItemEntity item, Player player);
    }

    /** Return false to deny a spawn. */
    @FunctionalInterface
    public interface Spawn {
        boolean allow(ServerLevel level, Entity entity);
    }

    /** Receives an explosion's affected blocks. */
    @FunctionalInterface
    public interface Detonate {
        void affect(Level level, List<BlockPos> blocks);
    }

    /** Return false to deny an entity placing a block. */
    @FunctionalInterface
    public interface Place {
        boolean allow(Entity entity, Level level, BlockPos pos);
    }

    /** Return false to prevent a living entity destroying a block. */
    @FunctionalInterface
    public interface LivingDestroyBlock {
        boolean allow(LivingEntity entity, BlockPos pos);
    }

    /**
     * Every listener must allow the command. The first false ends the loop, so later listeners are
     * not called. With no listeners the command is allowed.
     */
    public static final Event<Command> COMMAND = Event.createArrayBacked(Command.class, listeners -> parse -> {
        for (Command l : listeners) {
            if (!l.allow(parse)) return false;
        }
        return true;
    });

    /**
     * The first false denies the drop and skips the remaining listeners. With no listeners the
     * drop goes ahead.
     */
    public static final Event<Toss> TOSS = Event.createArrayBacked(Toss.class, listeners -> (player, stack) -> {
        for (Toss l : listeners) {
            if (!l.allow(player, stack)) return false;
        }
        return true;
    });

    /**
     * This works the opposite way from the deny events. The first true wins and later listeners
     * are skipped. With no listeners the result is false, meaning the pickup is not handled.
     */
    public static final Event<Pickup> PICKUP = Event.createArrayBacked(Pickup.class, listeners -> (item, player) -> {
        for (Pickup l : listeners) {
            if (l.handle(item, player)) return true;
        }
        return false;
    });

    /**
     * The first false denies the spawn and stops the loop. An empty listener array allows it.
     */
    public static final Event<Spawn> SPAWN = Event.createArrayBacked(Spawn.class, listeners -> (level, entity) -> {
        for (Spawn l : listeners) {
            if (!l.allow(level, entity)) return false;
        }
        return true;
    });

    /**
     * Every listener receives the same list instance, so a change one listener makes is seen by
     * the listeners after it.
     */
    public static final Event<Detonate> DETONATE = Event.createArrayBacked(Detonate.class, listeners -> (level, blocks) -> {
        for (Detonate l : listeners) {
            l.affect(level, blocks);
        }
    });

    /**
     * The first false prevents the destroy. With no listeners it is allowed.
     */
    public static final Event<LivingDestroyBlock> LIVING_DESTROY_BLOCK = Event.createArrayBacked(
            LivingDestroyBlock.class, listeners -> (entity, pos) -> {
        for (LivingDestroyBlock l : listeners) {
            if (!l.allow(entity, pos)) return false;
        }
        return true;
    });

    /**
     * The first false denies the placement and skips later listeners. With no listeners the
     * placement is allowed.
     */
    public static final Event<Place> PLACE = Event.createArrayBacked(
            Place.class, listeners -> (entity, level, pos) -> {
        for (Place l : listeners) {
            if (!l.allow(entity, level, pos)) return false;
        }
        return true;
    });
}
