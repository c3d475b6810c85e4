// Stand-in for NeoForge's Capabilities: the capabilities the mod queries (a block's item handler).
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

public final class Capabilities {

    private Capabilities() {}

    public static final class ItemHandler {

        /** A block's inventory; every block entity that is a Container has one. */
        public static final BlockCapability<IItemHandler, Direction> BLOCK =
                BlockCapability.createSided(ResourceLocation.fromNamespaceAndPath("neoforge", "item_handler"),
                        IItemHandler.class);

        static {
            BLOCK.registerProvider((level, pos, state, blockEntity, side) ->
                    blockEntity instanceof Container container ? new InvWrapper(container) : null);
        }

        private ItemHandler() {}
    }
}
