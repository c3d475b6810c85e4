// Stand-in for GeckoLib's AnimationController: runs its handler each frame and steps through the chosen
// RawAnimation's clips by the clip lengths of the model's animation file (nothing is posed).
package software.bernie.geckolib.animation;

import java.util.List;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationController<T extends GeoAnimatable> {

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    public enum State {
        RUNNING,
        STOPPED
    }

    private final T animatable;
    private final String name;
    /** Blend time between clips, in ticks (nothing is blended in the stand-in). */
    private final AnimationStateHandler<T> stateHandler;

    private RawAnimation currentRawAnimation;
    private int stageIndex;
    private double stageStartTick;
    private double tick;
    private boolean finished;
    private boolean needsReset;
    private State animationState = State.STOPPED;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.stateHandler = handler;
    }

    public String getName() {
        return name;
    }

    /**
     * Starts the animation from its first clip when it differs from the current one or a reset was
     * forced; the same animation carries on (a finished one stays finished).
     */
    public void setAnimation(RawAnimation animation) {
        if (animation == null || animation.getAnimationStages().isEmpty()) {
            stop();
            return;
        }
        if (needsReset || !animation.equals(currentRawAnimation)) {
            currentRawAnimation = animation;
            stageIndex = 0;
            stageStartTick = tick;
            finished = false;
            needsReset = false;
            animationState = State.RUNNING;
        } else if (!finished) {
            // The same animation, stopped before its end, resumes where it was.
            animationState = State.RUNNING;
        }
    }

    /** The next setAnimation restarts from the first clip even when it is the same animation. */
    public void forceAnimationReset() {
        needsReset = true;
    }

    public void stop() {
        animationState = State.STOPPED;
    }

    /** The clip playing now, or null when stopped (read for the level renderer's record). */
    public String playing() {
        return animationState == State.RUNNING ? currentRawAnimation.getAnimationStages().get(stageIndex).animationName() : null;
    }

    /** True once the last clip of a play-once animation has run its length. */
    public boolean hasAnimationFinished() {
        return finished;
    }

    /**
     * One frame: runs the handler at {@code tick}, then advances the clips. {@code clipTicks} gives each
     * clip's length in ticks (from the model's animation file; unknown clips last 0 ticks).
     */
    public void process(AnimationState<T> state, double tick, Map<String, Double> clipTicks) {
        this.tick = tick;
        state.animationTick = tick - stageStartTick;
        PlayState playState = stateHandler.handle(state.withController(this));
        if (playState == PlayState.STOP) {
            stop();
            return;
        }
        if (currentRawAnimation == null || animationState == State.STOPPED || finished) return;
        List<RawAnimation.Stage> stages = currentRawAnimation.getAnimationStages();
        while (stageIndex < stages.size()) {
            RawAnimation.Stage stage = stages.get(stageIndex);
            double length = clipTicks.getOrDefault(stage.animationName(), 0.0);
            if (stage.loopType() == Animation.LoopType.LOOP) return;
            if (tick - stageStartTick < length) return;
            if (stageIndex + 1 < stages.size()) {
                stageStartTick += length;
                stageIndex++;
            } else {
                finished = true;
                animationState = State.STOPPED;
                return;
            }
        }
    }
}
