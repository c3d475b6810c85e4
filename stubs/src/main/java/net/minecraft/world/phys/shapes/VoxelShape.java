// Stand-in for the game's VoxelShape: a block's collision shape, here either the whole cube or nothing.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public class VoxelShape {

    /**
     * A single box, or null for empty; the game's shapes can combine many boxes.
     */
    private final AABB bounds;

    VoxelShape(AABB bounds) {
        this.bounds = bounds;
    }

    public boolean isEmpty() {
        return bounds == null;
    }

    public AABB bounds() {
        if (bounds == null) throw new UnsupportedOperationException("No bounds for empty shape.");
        return bounds;
    }

    public double min(net.minecraft.core.Direction.Axis axis) {
        return bounds == null ? Double.POSITIVE_INFINITY : switch (axis) {
            case X -> bounds.minX;
            case Y -> bounds.minY;
            case Z -> bounds.minZ;
        };
    }

    public double max(net.minecraft.core.Direction.Axis axis) {
        return bounds == null ? Double.NEGATIVE_INFINITY : switch (axis) {
            case X -> bounds.maxX;
            case Y -> bounds.maxY;
            case Z -> bounds.maxZ;
        };
    }
}
