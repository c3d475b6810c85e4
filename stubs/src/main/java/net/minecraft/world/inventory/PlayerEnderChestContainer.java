// Stand-in for the game's PlayerEnderChestContainer: a player's 27-slot ender chest.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;

public class PlayerEnderChestContainer extends SimpleContainer {

    /** The ender chest block it was opened from, or null when opened without one. */
    private BlockEntity activeChest;

    public PlayerEnderChestContainer() {
        super(27);
    }

    /** Binds the container to the chest block it is opened from (null: none). */
    public void setActiveChest(BlockEntity chest) {
        this.activeChest = chest;
    }

    @Override
    public boolean stillValid(Player player) {
        return activeChest == null || super.stillValid(player);
    }
}
