package fr.evbeno.core.data;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Donnees de joueur detenues par EvbenoCore dans la sauvegarde du monde (la
 * progression, elle, vit dans le JSON via {@link ProgressionStore}).
 *
 * Seul contenu : le marqueur d'acceptation des regles. Si l'UUID y figure, le
 * joueur a valide les regles.
 */
public class PlayerFlagsData extends SavedData {

    private static final String NAME = "recraftcore_flags";

    /**
     * Creates an empty instance when no saved file exists and uses load() otherwise. No data-fix
     * type is passed.
     */
    private static final SavedData.Factory<PlayerFlagsData> FACTORY = new SavedData.Factory<>(
            PlayerFlagsData::new,
            PlayerFlagsData::load,
            null
    );

    private final Set<UUID> acceptedRules = new HashSet<>();

    public static PlayerFlagsData get(MinecraftServer server) {
        // Toujours stocke dans l'overworld.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, NAME);
    }

    public static PlayerFlagsData load(CompoundTag tag, HolderLookup.Provider registries) {
        PlayerFlagsData data = new PlayerFlagsData();
        // UUIDs are stored as int-array tags. A missing key, or a list of another element type,
        // loads as an empty set.
        ListTag list = tag.getList("AcceptedRules", Tag.TAG_INT_ARRAY);
        for (int i = 0; i < list.size(); i++) {
            data.acceptedRules.add(NbtUtils.loadUUID(list.get(i)));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (UUID id : acceptedRules) {
            // Written as int arrays so that load() reads them back with the same element type.
            list.add(NbtUtils.createUUID(id));
        }
        tag.put("AcceptedRules", list);
        return tag;
    }

    // ================= API =================

    public boolean hasAccepted(UUID playerId) {
        return acceptedRules.contains(playerId);
    }

    public void setAccepted(UUID playerId, boolean accepted) {
        // add and remove report whether the set changed, so repeating the current value does not
        // mark the data dirty.
        boolean changed = accepted ? acceptedRules.add(playerId) : acceptedRules.remove(playerId);
        if (changed) {
            setDirty();
        }
    }
}
