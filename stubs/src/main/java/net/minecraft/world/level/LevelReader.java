// Stand-in for the game's LevelReader: block reads plus the level's height range and loaded chunks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {

    boolean isClientSide();

    int getMinBuildHeight();

    int getHeight();

    default int getMaxBuildHeight() {
        return getMinBuildHeight() + getHeight();
    }

    default boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight();
    }

    /** Y of the first free block above the column's top block (the build floor if the column is empty). */
    int getHeight(Heightmap.Types type, int x, int z);

    default boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }
}
