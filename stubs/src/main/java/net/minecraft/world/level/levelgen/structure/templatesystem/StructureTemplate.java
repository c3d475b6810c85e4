// Stand-in for the game's StructureTemplate: a copied box of block states that can be pasted elsewhere.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {

    /** Relative position to state, air included, so a paste also clears. */
    private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    private Vec3i size = Vec3i.ZERO;

    /** Copies the box at origin of the given size; blocks of {@code toIgnore} are left out. Entities are not kept. */
    public void fillFromWorld(Level level, BlockPos origin, Vec3i size, boolean withEntities, Block toIgnore) {
        blocks.clear();
        this.size = size;
        if (size.getX() < 1 || size.getY() < 1 || size.getZ() < 1) return;
        for (int y = 0; y < size.getY(); y++) {
            for (int z = 0; z < size.getZ(); z++) {
                for (int x = 0; x < size.getX(); x++) {
                    BlockState state = level.getBlockState(origin.offset(x, y, z));
                    if (toIgnore != null && state.is(toIgnore)) continue;
                    blocks.put(new BlockPos(x, y, z), state);
                }
            }
        }
    }

    /** Pastes the copied states with their corner at pos (no rotation or mirroring). */
    public boolean placeInWorld(LevelAccessor level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings,
                                RandomSource random, int flags) {
        if (blocks.isEmpty()) return false;
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            level.setBlock(pos.offset(e.getKey()), e.getValue(), flags);
        }
        return true;
    }
}
