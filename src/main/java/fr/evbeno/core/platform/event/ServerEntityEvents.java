/*
 * Tells listeners that an entity is joining a server level. ForgeBridge fires ENTITY_LOAD after
 * the SPAWN check, so an entity whose spawn was denied there is not reported.
 */
package fr.evbeno.core.platform.event;

import fr.evbeno.core.platform.Event;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/** Entity load events, fed by Forge's {@code EntityJoinLevelEvent}. */
@SuppressWarnings("unused")
public final class ServerEntityEvents {

    private ServerEntityEvents() {
    }

    @FunctionalInterface
    public interface Load {
        void onLoad(Entity entity, ServerLevel level);
    }

    public static final Event<Load> ENTITY_LOAD = Event.createArrayBacked(Load.class, ls -> (e, w) -> {
        for (Load l : ls) l.onLoad(e, w);
    });
}
