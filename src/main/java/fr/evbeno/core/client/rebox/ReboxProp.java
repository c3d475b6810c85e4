package fr.evbeno.core.client.rebox;

import fr.evbeno.core.skin.SkinRarity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Animatable Rebox prop: a rarity that selects model and texture, and a {@link State} that selects the
 * clip played by its single controller.
 */
public final class ReboxProp implements GeoAnimatable {

    /** What the prop is doing; each state names its clip, its length and whether it loops. */
    public enum State {
        /**
         * Durations are in milliseconds. IDLE and SHOWCASE loop; the others play once.
         */
        APPEAR("appear", 600, false),
        IDLE("idle", 9200, true),
        CHARGE("charge", 2500, false),
        OPEN("open", 1000, false),
        SHOWCASE("showcase", 4000, true);

        /** The animation clip leaf (matches {@code animation.reboxskin.<clip>} in the JSON). */
        public final String clip;
        /** The clip's duration, in ms. */
        public final long durationMs;
        public final boolean loop;

        State(String clip, long durationMs, boolean loop) {
            this.clip = clip;
            this.durationMs = durationMs;
            this.loop = loop;
        }

        /** Fully-qualified clip name (matches {@code animation.reboxskin.<clip>} in the JSON). */
        public String animationName() {
            return "animation.reboxskin." + clip;
        }
    }

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** RawAnimation memo, keyed by clip name. */
    private final Map<String, RawAnimation> anims = new HashMap<>();

    /** The rarity this prop depicts — drives model/texture selection (see ReboxModel). */
    private volatile SkinRarity rarity = SkinRarity.COMMON;

    /** Which clip the main controller plays — volatile so the render thread sees writes from elsewhere. */
    private volatile State state = State.APPEAR;

    public SkinRarity rarity() {
        return rarity;
    }

    public void setRarity(SkinRarity rarity) {
        // Null falls back to COMMON, so tier() always has a name to build the resource paths from.
        this.rarity = rarity == null ? SkinRarity.COMMON : rarity;
    }

    public State state() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    /** One controller that plays the current state's clip, looping or once as the state says. */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition length of 0 switches clips immediately, without blending.
        controllers.add(new AnimationController<>(this, "main", 0, event -> {
            // Read the volatile field once, so the clip name and loop flag come from the same
            // state.
            State s = state;
            // One RawAnimation per clip name. Each name has a fixed loop flag, so the memo never
            // mixes loop and play-once.
            RawAnimation raw = anims.computeIfAbsent(s.animationName(), key -> s.loop
                    ? RawAnimation.begin().thenLoop(key) : RawAnimation.begin().thenPlay(key));
            return event.setAndContinue(raw);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /** Level game time, or 0 without a level. */
    @Override
    public double getTick(Object object) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // Game time in ticks; it reads 0 while no level is loaded.
        return mc.level == null ? 0 : mc.level.getGameTime();
    }
}
