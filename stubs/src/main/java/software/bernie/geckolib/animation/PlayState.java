// Stand-in for GeckoLib's PlayState: whether a controller keeps playing this frame.
package software.bernie.geckolib.animation;

public enum PlayState {
    CONTINUE,
    STOP
}
