// Stand-in for the game's MenuProvider: names a container menu and makes it for a player.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

public interface MenuProvider extends MenuConstructor {

    Component getDisplayName();
}
