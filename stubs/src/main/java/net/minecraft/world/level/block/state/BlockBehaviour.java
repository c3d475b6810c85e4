// Stand-in for the game's BlockBehaviour: the base of Block, holding its behaviour settings.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public abstract class BlockBehaviour {

    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    protected FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    /** What a block is built with (collision, occlusion, air, strength). */
    public static class Properties {
        private boolean hasCollision = true;
        private boolean canOcclude = true;
        private boolean isAir;
        private boolean replaceable;
        private float destroyTime;
        private float explosionResistance;

        public static Properties of() {
            return new Properties();
        }

        public Properties noCollission() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        public Properties noOcclusion() {
            this.canOcclude = false;
            return this;
        }

        public Properties air() {
            this.isAir = true;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            // A negative resistance is kept as given here, whereas the game clamps it to zero.
            this.destroyTime = destroyTime;
            this.explosionResistance = explosionResistance;
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public boolean hasCollision() { return hasCollision; }
        public boolean canOcclude() { return canOcclude; }
        public boolean isAir() { return isAir; }
        public float destroyTime() { return destroyTime; }
        public float explosionResistance() { return explosionResistance; }
    }
}
