// Stand-in for GeckoLib's Animation: how a clip ends (loop types).
package software.bernie.geckolib.animation;

public final class Animation {
    private Animation() {}

    public enum LoopType {
        PLAY_ONCE,
        LOOP
    }
}
