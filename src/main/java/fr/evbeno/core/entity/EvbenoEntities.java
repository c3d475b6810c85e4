/*
 * Registers the mod's only entity type, the NPC, in the "recraftcore" namespace and gives it an
 * attribute set. register must receive the mod event bus; it attaches the deferred register and
 * the attribute listener, and NPC.get() works only once registration has run.
 */
package fr.evbeno.core.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Types d'entites du core. */
public final class EvbenoEntities {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "recraftcore");

    /**
     * Hitbox is 0.6 by 1.8 blocks; position updates go out every 20 ticks, and noSummon keeps it
     * out of the summon command.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<NpcEntity>> NPC =
            ENTITIES.register("npc", () -> EntityType.Builder.<NpcEntity>of(NpcEntity::new, MobCategory.MISC)
                    .sized(0.6f, 1.8f)
                    .clientTrackingRange(6)
                    .updateInterval(20)
                    .noSummon()
                    .build("npc"));

    private EvbenoEntities() {
    }

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        modBus.addListener(EvbenoEntities::attributes);
    }

    private static void attributes(EntityAttributeCreationEvent event) {
        // Every Mob type needs attributes; plain mob defaults are used.
        event.put(NPC.get(), Mob.createMobAttributes().build());
    }
}
