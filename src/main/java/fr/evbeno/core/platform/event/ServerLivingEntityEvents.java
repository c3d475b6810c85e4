/*
 * Handles damage vetoes and death notices for living entities on the server. ForgeBridge skips
 * client-side entities and cancels the NeoForge incoming-damage event when ALLOW_DAMAGE returns
 * false. It forwards deaths from a lowest-priority listener that skips canceled death events.
 */
package fr.evbeno.core.platform.event;

import fr.evbeno.core.platform.Event;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/** Living-entity damage/death events, fed by Forge's {@code LivingAttackEvent}/{@code LivingDeathEvent}. */
@SuppressWarnings("unused")
public final class ServerLivingEntityEvents {

    private ServerLivingEntityEvents() {
    }

    /** Return false to cancel the damage. */
    @FunctionalInterface
    public interface AllowDamage {
        boolean allowDamage(LivingEntity entity, DamageSource source, float amount);
    }

    @FunctionalInterface
    public interface AfterDeath {
        void afterDeath(LivingEntity entity, DamageSource source);
    }

    public static final Event<AllowDamage> ALLOW_DAMAGE = Event.createArrayBacked(AllowDamage.class, ls -> (e, s, a) -> {
        for (AllowDamage l : ls) {
            // Stops at the first false, so one veto blocks the damage and later listeners never
            // see it. An empty list allows the damage.
            if (!l.allowDamage(e, s, a)) return false;
        }
        return true;
    });

    public static final Event<AfterDeath> AFTER_DEATH = Event.createArrayBacked(AfterDeath.class, ls -> (e, s) -> {
        // The listeners return nothing, so they are told of the death but cannot stop it.
        for (AfterDeath l : ls) l.afterDeath(e, s);
    });
}
