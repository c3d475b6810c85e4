// Stand-in for the game's LevelRenderer: the light value at a position (full light; the stand-in
// has no lighting engine).
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public class LevelRenderer {
    private final Minecraft minecraft;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Nothing is drawn here, so every section counts as compiled. */
    public boolean isSectionCompiled(BlockPos pos) {
        return true;
    }

    public boolean hasRenderedAllSections() {
        return true;
    }

    public static int getLightColor(BlockGetter level, BlockPos pos) {
        return LightTexture.FULL_BRIGHT;
    }
}
