// Stand-in for GeckoLib's RawAnimation: a chain of named clips, each played once or looped.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps only a name and loop type per stage; GeckoLib's RawAnimation also has thenWait,
 * thenPlayAndHold and thenPlayXTimes, which this stub lacks.
 */
public final class RawAnimation {
    /** One clip of the chain. */
    public record Stage(String animationName, Animation.LoopType loopType) {}

    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {}

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenPlay(String animationName) {
        return then(animationName, Animation.LoopType.PLAY_ONCE);
    }

    public RawAnimation thenLoop(String animationName) {
        return then(animationName, Animation.LoopType.LOOP);
    }

    public RawAnimation then(String animationName, Animation.LoopType loopType) {
        stages.add(new Stage(animationName, loopType));
        return this;
    }

    public List<Stage> getAnimationStages() {
        return Collections.unmodifiableList(stages);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RawAnimation r && r.stages.equals(stages);
    }

    @Override
    public int hashCode() {
        return stages.hashCode();
    }

    @Override
    public String toString() {
        return "RawAnimation" + stages;
    }
}
