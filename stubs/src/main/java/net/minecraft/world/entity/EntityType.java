// Stand-in for the game's EntityType: a factory with a size and category; the vanilla types the mod names.
package net.minecraft.world.entity;

import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {

    public static final EntityType<Display.BlockDisplay> BLOCK_DISPLAY =
            vanilla("block_display", Builder.of(Display.BlockDisplay::new, MobCategory.MISC).sized(0f, 0f));
    public static final EntityType<Display.ItemDisplay> ITEM_DISPLAY =
            vanilla("item_display", Builder.of(Display.ItemDisplay::new, MobCategory.MISC).sized(0f, 0f));
    public static final EntityType<Display.TextDisplay> TEXT_DISPLAY =
            vanilla("text_display", Builder.of(Display.TextDisplay::new, MobCategory.MISC).sized(0f, 0f));
    public static final EntityType<ItemEntity> ITEM =
            vanilla("item", Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25f, 0.25f));
    /** In the entity type registry, as the mod looks its mobs' ids up there. */
    public static final EntityType<Cow> COW = Registry.register(BuiltInRegistries.ENTITY_TYPE, "minecraft:cow",
            Builder.of(Cow::new, MobCategory.CREATURE).sized(0.9f, 1.4f).build("cow"));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final boolean canSummon;
    private final int clientTrackingRange;
    private final int updateInterval;
    private final String builtName;
    /** Set for the vanilla types here; for the mod's types the id comes from the entity type registry. */
    private ResourceLocation fixedKey;

    EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, boolean canSummon,
               int clientTrackingRange, int updateInterval, String builtName) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.canSummon = canSummon;
        this.clientTrackingRange = clientTrackingRange;
        this.updateInterval = updateInterval;
        this.builtName = builtName;
    }

    private static <T extends Entity> EntityType<T> vanilla(String path, Builder<T> builder) {
        EntityType<T> type = builder.build(path);
        type.fixedKey = ResourceLocation.withDefaultNamespace(path);
        return type;
    }

    /** A new entity of this type in {@code level}, not yet added to it. */
    public T create(Level level) {
        return factory.create(this, level);
    }

    /** An entity of the type named by the tag's "id", loaded from the tag. */
    public static Optional<Entity> create(CompoundTag tag, Level level) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        EntityType<?> type = id == null ? null : byKey(id);
        if (type == null) {
            return Optional.empty();
        }
        Entity entity = type.create(level);
        if (entity == null) {
            return Optional.empty();
        }
        entity.load(tag);
        return Optional.of(entity);
    }

    /** The type registered (or built in) under {@code id}, or null. */
    public static EntityType<?> byKey(ResourceLocation id) {
        // The four display and item types are matched on their fixed key before the registry is
        // asked, because cow is the only type this class registers; in the game every vanilla type
        // sits in BuiltInRegistries.ENTITY_TYPE.
        for (EntityType<?> type : new EntityType<?>[] {BLOCK_DISPLAY, ITEM_DISPLAY, TEXT_DISPLAY, ITEM}) {
            if (type.fixedKey.equals(id)) {
                return type;
            }
        }
        return BuiltInRegistries.ENTITY_TYPE.containsKey(id) ? BuiltInRegistries.ENTITY_TYPE.get(id) : null;
    }

    public static Optional<EntityType<?>> byString(String id) {
        ResourceLocation location = ResourceLocation.tryParse(id);
        return location == null ? Optional.empty() : Optional.ofNullable(byKey(location));
    }

    public static ResourceLocation getKey(EntityType<?> type) {
        return type.getKey();
    }

    /** The registry id of this type, or null if it was never registered. */
    public ResourceLocation getKey() {
        if (fixedKey != null) {
            return fixedKey;
        }
        return BuiltInRegistries.ENTITY_TYPE.getKey(this);
    }

    public MobCategory getCategory() {
        return category;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public boolean canSummon() {
        return canSummon;
    }

    public int clientTrackingRange() {
        return clientTrackingRange;
    }

    public int updateInterval() {
        return updateInterval;
    }

    public String getDescriptionId() {
        ResourceLocation key = getKey();
        return key == null ? "entity." + builtName : "entity." + key.getNamespace() + "." + key.getPath();
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        ResourceLocation key = getKey();
        return key == null ? builtName : key.toString();
    }

    /** Makes a new entity of a type: the constructor reference the mod passes to the builder. */
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {

        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6f;
        private float height = 1.8f;
        private boolean canSummon = true;
        private int clientTrackingRange = 5;
        private int updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> noSummon() {
            this.canSummon = false;
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            this.updateInterval = interval;
            return this;
        }

        public EntityType<T> build(String id) {
            return new EntityType<>(factory, category, width, height, canSummon, clientTrackingRange,
                    updateInterval, id);
        }
    }
}
