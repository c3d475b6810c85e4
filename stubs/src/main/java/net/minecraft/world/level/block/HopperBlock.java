// Stand-in for the game's HopperBlock: a block holding a hopper block entity that ticks on the server.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * No state properties here; the game's hopper has a facing and an enabled property.
 */
public class HopperBlock extends Block implements EntityBlock {

    public HopperBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HopperBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.isClientSide() || type != BlockEntityType.HOPPER) return null;
        return (lvl, pos, st, be) -> HopperBlockEntity.pushItemsTick(lvl, pos, st, (HopperBlockEntity) be);
    }
}
