/*
 * Lets listeners claim a player's right-click on an entity. The invoker returns the first result
 * other than PASS. ForgeBridge makes that result the cancellation result of the NeoForge
 * EntityInteract event and cancels the event.
 */
package fr.evbeno.core.platform.event;

import fr.evbeno.core.platform.Event;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

/** Entity use callback, fed by Forge's {@code PlayerInteractEvent.EntityInteract} (first non-PASS wins). */
@SuppressWarnings("unused")
public interface UseEntityCallback {

    Event<UseEntityCallback> EVENT = Event.createArrayBacked(
            UseEntityCallback.class, listeners -> (player, world, hand, entity, hit) -> {
        for (UseEntityCallback l : listeners) {
            InteractionResult r = l.interact(player, world, hand, entity, hit);
            // For listeners returning PASS, SUCCESS and FAIL, the loop returns SUCCESS and never
            // calls the third.
            if (r != InteractionResult.PASS) return r;
        }
        return InteractionResult.PASS;
    });

    /**
     * ForgeBridge passes null for hit, so listeners fed from there get no hit result.
     */
    InteractionResult interact(Player player, Level world, InteractionHand hand, Entity entity, EntityHitResult hit);
}
