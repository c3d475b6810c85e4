// Stand-in for the game's HopperBlockEntity: a 5-slot container that each tick takes in the item
// entities lying in the block space just above it (passing items on to other containers is not stood in).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class HopperBlockEntity extends RandomizableContainerBlockEntity {

    private NonNullList<ItemStack> items = NonNullList.withSize(5, ItemStack.EMPTY);

    public HopperBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.HOPPER, pos, state);
    }

    @Override
    public int getContainerSize() {
        return 5;
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    /** The server ticker: every item entity above the hopper is offered to it. */
    public static void pushItemsTick(Level level, BlockPos pos, BlockState state, HopperBlockEntity hopper) {
        AABB above = new AABB(pos.getX(), pos.getY() + 1, pos.getZ(), pos.getX() + 1, pos.getY() + 2, pos.getZ() + 1);
        for (ItemEntity entity : level.getEntitiesOfClass(ItemEntity.class, above, Entity::isAlive)) {
            addItem(hopper, entity);
        }
    }

    /**
     * Puts the entity's stack into the container, slot by slot (onto a like stack or into an empty
     * slot); what does not fit stays on the entity, which is discarded once empty. True when
     * something moved.
     */
    public static boolean addItem(Container container, ItemEntity entity) {
        ItemStack stack = entity.getItem().copy();
        int before = stack.getCount();
        for (int i = 0; i < container.getContainerSize() && !stack.isEmpty(); i++) {
            if (!container.canPlaceItem(i, stack)) continue;
            ItemStack held = container.getItem(i);
            if (held.isEmpty()) {
                container.setItem(i, stack.split(container.getMaxStackSize(stack)));
            } else if (ItemStack.isSameItemSameComponents(held, stack)) {
                held.grow(stack.split(Math.max(0, container.getMaxStackSize(held) - held.getCount())).getCount());
            }
        }
        if (stack.getCount() == before) return false;
        container.setChanged();
        if (stack.isEmpty()) {
            entity.discard();
        } else {
            entity.setItem(stack);
        }
        return true;
    }
}
