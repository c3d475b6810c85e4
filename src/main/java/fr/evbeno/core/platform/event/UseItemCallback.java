/*
 * Lets listeners claim a player's right-click with an item. The invoker returns the holder of the
 * first non-PASS result. ForgeBridge applies only that holder's result to the NeoForge
 * RightClickItem event and drops the stack.
 */
package fr.evbeno.core.platform.event;

import fr.evbeno.core.platform.Event;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Item use callback, fed by Forge's {@code PlayerInteractEvent.RightClickItem} (first non-PASS wins). */
@SuppressWarnings("unused")
public interface UseItemCallback {

    Event<UseItemCallback> EVENT = Event.createArrayBacked(
            UseItemCallback.class, listeners -> (player, world, hand) -> {
        for (UseItemCallback l : listeners) {
            InteractionResultHolder<ItemStack> r = l.interact(player, world, hand);
            // Only the result decides. A PASS holder carrying a changed stack is skipped like any
            // other PASS.
            if (r.getResult() != InteractionResult.PASS) return r;
        }
        // When there are no listeners, or all of them pass, this returns an empty-stack PASS
        // holder, which ForgeBridge leaves without effect.
        return InteractionResultHolder.pass(ItemStack.EMPTY);
    });

    InteractionResultHolder<ItemStack> interact(Player player, Level world, InteractionHand hand);
}
