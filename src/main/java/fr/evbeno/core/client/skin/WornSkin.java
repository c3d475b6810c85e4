package fr.evbeno.core.client.skin;

import fr.evbeno.core.skin.SkinEntry;
import fr.evbeno.core.skin.SkinSlot;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * GeckoLib animation driver for one worn skin.
 *
 * <p>The {@code idle} controller plays the entry's moving clip while moving, otherwise its idle
 * clip. <b>Emote.</b> {@link #triggerEmote()} arms the emote clip, which overrides the idle clip
 * while it plays.
 */
public final class WornSkin implements GeoAnimatable {

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	private final long instanceId;
	/** One cached {@link RawAnimation} per clip so the per-frame state function never allocates. */
	private final Map<String, RawAnimation> anims = new HashMap<>();
	/** Shared between threads, hence volatile. */
	private volatile SkinEntry entry;
	private volatile boolean moving;
	private volatile boolean emoteRequested;
	private volatile boolean emotePlaying;

	public WornSkin(UUID owner, SkinSlot slot) {
		// Slots of the same owner differ by their ordinal, so each worn piece gets its own
		// GeckoLib instance id.
		this.instanceId = (owner.getMostSignificantBits() ^ owner.getLeastSignificantBits()) * 31L + slot.ordinal();
	}

	public void setEntry(SkinEntry entry) {
		this.entry = entry;
	}

	public SkinEntry entry() {
		return entry;
	}

	public long instanceId() {
		return instanceId;
	}

	/** Selects the entry's moving clip over its idle clip. */
	public void setMoving(boolean moving) {
		this.moving = moving;
	}

	/**
	 * Arms one play of the emote. Pressing again while a non-looping clip plays stops it instead.
	 */
	public void triggerEmote() {
		SkinEntry e = entry;
		SkinEntry.Clip clip = e == null ? null : e.emoteClip();
		if (clip == null) {
			return;
		}
		// A looping emote isn't stopped here; pressing again re-arms it from the start.
		if (emotePlaying && !clip.loop()) {
			emotePlaying = false;
			return;
		}
		emoteRequested = true;
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// idle — the resting pose, replaced by the moving clip while moving.
		controllers.add(new AnimationController<>(this, "idle", 0, state -> {
			// entry is read once into a local so a concurrent setEntry can't change it mid-call.
			SkinEntry e = entry;
			if (e == null || emotePlaying) {
				return PlayState.STOP; // emote OVERRIDES the idle loop
			}
			SkinEntry.Clip clip = moving ? e.movingClip() : null;
			if (clip == null) {
				clip = e.idleClip();
			}
			if (clip == null) {
				return PlayState.STOP;
			}
			return state.setAndContinue(raw(clip));
		}));

		// emote — plays the emote clip from the start when armed.
		controllers.add(new AnimationController<>(this, "emote", 0, state -> {
			SkinEntry e = entry;
			SkinEntry.Clip clip = e == null ? null : e.emoteClip();
			if (clip == null) {
				return PlayState.STOP;
			}
			if (emoteRequested) {
				emoteRequested = false;
				emotePlaying = true;
				// Without the reset, re-arming the same clip would resume where it stopped instead
				// of restarting.
				state.getController().forceAnimationReset();
				return state.setAndContinue(raw(clip));
			}
			if (!emotePlaying) {
				return PlayState.STOP;
			}
			// A looping clip ends once the controller reports it finished; a one-shot holds until emoteFinished().
			if (clip.loop() && state.getController().hasAnimationFinished()) {
				emotePlaying = false;
			}
			return PlayState.CONTINUE;
		}));
	}

	/** Ends the current emote. */
	public void emoteFinished() {
		emotePlaying = false;
	}

	public boolean emoteActive() {
		return emotePlaying;
	}

	private RawAnimation raw(SkinEntry.Clip clip) {
		// Cached by animation name, so the loop flag of the first clip seen with that name is
		// kept.
		return anims.computeIfAbsent(clip.animationName(),
				key -> clip.loop() ? RawAnimation.begin().thenLoop(key) : RawAnimation.begin().thenPlay(key));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return cache;
	}

	@Override
	public double getTick(Object object) {
		Minecraft mc = Minecraft.getInstance();
		// Animations run on world game time, so they stop with it and stand at 0 with no world
		// loaded.
		return mc.level == null ? 0.0 : mc.level.getGameTime();
	}
}
