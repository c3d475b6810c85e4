// Stand-in for the game's SyncedDataHolder: an owner of SynchedEntityData, told when a value changes.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    default void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }
}
