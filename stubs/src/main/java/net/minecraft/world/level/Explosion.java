// Stand-in for the game's Explosion: the blocks a blast would remove (every non-air block in its radius), removed on finalize.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Explosion {

    private final Level level;
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire,
                     BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
    }

    /** Works out which blocks the blast takes: every non-air block within the radius. */
    public void explode() {
        if (blockInteraction == BlockInteraction.KEEP) return;
        int r = (int) Math.ceil(radius);
        BlockPos centre = BlockPos.containing(x, y, z);
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos pos = centre.offset(dx, dy, dz);
                    if (Vec3.atCenterOf(pos).distanceToSqr(x, y, z) <= radius * radius
                            && !level.getBlockState(pos).isAir() && !toBlow.contains(pos)) {
                        toBlow.add(pos);
                    }
                }
            }
        }
        // NeoForge: listeners may take positions out of the list before the blast removes them.
        if (!level.isClientSide()) {
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                    new net.neoforged.neoforge.event.level.ExplosionEvent.Detonate(level, toBlow, new ArrayList<>()));
        }
    }

    /** Removes the blocks still listed and plays the blast sound. */
    public void finalizeExplosion(boolean spawnParticles) {
        level.playSound(null, x, y, z, SoundEvents.GENERIC_EXPLODE, SoundSource.BLOCKS, 4.0F, 1.0F);
        for (BlockPos pos : List.copyOf(toBlow)) {
            level.removeBlock(pos, false);
        }
    }

    public List<BlockPos> getToBlow() {
        return toBlow;
    }

    public Vec3 center() {
        return new Vec3(x, y, z);
    }

    public float radius() {
        return radius;
    }

    public boolean fire() {
        return fire;
    }

    public enum BlockInteraction {
        KEEP,
        DESTROY,
        DESTROY_WITH_DECAY,
        TRIGGER_BLOCK
    }
}
