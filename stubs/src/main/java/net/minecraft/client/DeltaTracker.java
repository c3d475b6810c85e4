// Stand-in for the game's DeltaTracker: the frame's partial tick (0 here: the host renders between ticks).
package net.minecraft.client;

public interface DeltaTracker {

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    class Timer implements DeltaTracker {

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) { return 0.0F; }
    }
}
