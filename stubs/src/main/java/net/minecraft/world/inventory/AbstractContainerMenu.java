// Stand-in for the game's AbstractContainerMenu: an open container screen's server side (no slots logic).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;

public abstract class AbstractContainerMenu {

    public final int containerId;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    /** False once the player may no longer use the menu (too far from its block, for instance). */
    public abstract boolean stillValid(Player player);

    public void removed(Player player) {
    }

    /** Sends the menu's contents to the client; the stand-in has no slots to send. */
    public void sendAllDataToRemote() {
    }

    /** Sends what changed to the client; the stand-in has no slots to send. */
    public void broadcastChanges() {
    }
}
