/*
 * Gives listeners a veto over a player breaking a block in a server level. ForgeBridge looks up
 * the block entity at the position and cancels the NeoForge break when BEFORE returns false.
 */
package fr.evbeno.core.platform.event;

import fr.evbeno.core.platform.Event;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Player block-break events, fed by Forge's {@code BlockEvent.BreakEvent} (cancelable). */
@SuppressWarnings("unused")
public final class PlayerBlockBreakEvents {

    private PlayerBlockBreakEvents() {
    }

    @FunctionalInterface
    public interface Before {
        boolean beforeBlockBreak(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity);
    }

    public static final Event<Before> BEFORE = Event.createArrayBacked(Before.class, ls -> (w, p, pos, st, be) -> {
        for (Before l : ls) {
            // The first false ends the loop, so later listeners are not asked. With no listeners
            // the result is true and the break goes ahead.
            if (!l.beforeBlockBreak(w, p, pos, st, be)) return false;
        }
        return true;
    });
}
