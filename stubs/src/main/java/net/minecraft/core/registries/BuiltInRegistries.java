// Stand-in for the game's BuiltInRegistries: the built-in registries, each found in REGISTRY by its key's location.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {

    /** Every registry below, keyed by its registry key's location (e.g. {@code minecraft:item}). */
    public static final Registry<Registry<?>> REGISTRY =
            new Registry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")));

    public static final DefaultedRegistry<Item> ITEM = add(
            new DefaultedRegistry<>("minecraft:air", Registries.ITEM));
    public static final DefaultedRegistry<Block> BLOCK = add(
            new DefaultedRegistry<>("minecraft:air", Registries.BLOCK));
    public static final Registry<EntityType<?>> ENTITY_TYPE = add(new Registry<>(Registries.ENTITY_TYPE));
    public static final Registry<SoundEvent> SOUND_EVENT = add(new Registry<>(Registries.SOUND_EVENT));
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = add(new Registry<>(Registries.PARTICLE_TYPE));
    public static final Registry<MobEffect> MOB_EFFECT = add(new Registry<>(Registries.MOB_EFFECT));
    public static final Registry<Attribute> ATTRIBUTE = add(new Registry<>(Registries.ATTRIBUTE));
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE =
            add(new Registry<>(Registries.DATA_COMPONENT_TYPE));

    static {
        // The vanilla content the stand-in does not list still resolves: an unknown minecraft: id
        // becomes a plain entry of that id the first time it is looked up.
        ITEM.withVanillaFallback(id -> new Item(new Item.Properties()));
        BLOCK.withVanillaFallback(id -> new Block(Block.Properties.of()));
        SOUND_EVENT.withVanillaFallback(SoundEvent::createVariableRangeEvent);
        PARTICLE_TYPE.withVanillaFallback(id -> new SimpleParticleType(false));
        // The listed vanilla entries register first, so the defaults (air) are the listed ones.
        bootstrap();
    }

    private BuiltInRegistries() {}

    private static <R extends Registry<?>> R add(R registry) {
        Registry.register(REGISTRY, registry.key().location(), registry);
        return registry;
    }

    /** Loads the vanilla entry lists (blocks, items, sounds, particles) into their registries. */
    public static void bootstrap() {
        touch(net.minecraft.world.level.block.Blocks.AIR);
        touch(net.minecraft.world.item.Items.AIR);
        touch(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK);
        touch(net.minecraft.core.particles.ParticleTypes.END_ROD);
        touch(net.minecraft.core.component.DataComponents.CUSTOM_NAME);
    }

    private static void touch(Object o) {
        // Only the class load matters.
    }
}
