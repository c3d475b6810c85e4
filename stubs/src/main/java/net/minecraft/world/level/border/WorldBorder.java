// Stand-in for the game's WorldBorder: a square centred on (centerX, centerZ), with a real size.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {

    public static final double MAX_SIZE = 5.9999968E7;

    private double centerX;
    private double centerZ;
    private double size = MAX_SIZE;

    /**
     * This only stores the size, whereas the game also notifies its border change listeners.
     */
    public void setSize(double size) {
        this.size = size;
    }

    public double getMinX() { return centerX - size / 2; }
    public double getMaxX() { return centerX + size / 2; }
    public double getMinZ() { return centerZ - size / 2; }
    public double getMaxZ() { return centerZ + size / 2; }

    public boolean isWithinBounds(BlockPos pos) {
        return pos.getX() + 1 > getMinX() && pos.getX() < getMaxX()
                && pos.getZ() + 1 > getMinZ() && pos.getZ() < getMaxZ();
    }

    public boolean isWithinBounds(double x, double z) {
        return x > getMinX() && x < getMaxX() && z > getMinZ() && z < getMaxZ();
    }
}
