package fr.evbeno.core.platform;

import fr.evbeno.core.platform.event.ServerPlayerEvents;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

/**
 * Access to a per-entity persistent data compound, obtained through the
 * {@code recraftcore$persistentData} accessor of {@link Holder}.
 */
@SuppressWarnings("unused")
public final class EntityData {

    public static final String NBT_KEY = "EvbenoCoreData";
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    /** Accessor expected on every {@link Entity}. */
    public interface Holder {
        CompoundTag recraftcore$persistentData();
    }

    private EntityData() {
    }

    /** Returns the persistent NBT compound of the entity. */
    public static CompoundTag of(Entity entity) {
        // An entity that does not implement Holder makes this cast throw ClassCastException.
        return ((Holder) entity).recraftcore$persistentData();
    }

    /** Registers the copy of persistent data from the old player entity to the new one. */
    public static void register() {
        ServerPlayerEvents.COPY_FROM.register((oldPlayer, newPlayer, alive) -> {
            CompoundTag from = EntityData.of(oldPlayer);
            CompoundTag to = EntityData.of(newPlayer);

            // ForgeBridge passes the inverse of Forge's death flag here, so alive is false only
            // after a death.
            if (alive) {
                // Not a death: copy every entry.
                for (String key : from.getAllKeys()) {
                    // Entries are written key by key. Keys found only in the new entity's compound
                    // are kept.
                    to.put(key, from.get(key).copy());
                }
            } else if (from.contains(PERSISTED_NBT_TAG)) {
                // Death: only carry the persisted sub-compound.
                to.put(PERSISTED_NBT_TAG, from.getCompound(PERSISTED_NBT_TAG).copy());
            }
        });
    }
}
