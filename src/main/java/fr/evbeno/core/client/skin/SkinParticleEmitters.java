package fr.evbeno.core.client.skin;

import fr.evbeno.core.particle.SkinParticleTypes;
import fr.evbeno.core.particle.SkinTintOptions;
import fr.evbeno.core.skin.AuraRegistry;
import fr.evbeno.core.skin.SkinAura;
import fr.evbeno.core.skin.SkinEntry;
import fr.evbeno.core.skin.SkinRegistry;
import fr.evbeno.core.skin.SkinSlot;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.util.RandomSource;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

/**
 * Reads every nearby player's equipped skins and auras and spawns their emitters' particles.
 *
 * <p>The {@link #sample sampled volume}, the {@link #velocity motion}, the {@link #jitter} and the
 * {@link fr.evbeno.core.skin.SkinEntry.Emitter.Extra#cap cap} all come from the emitter's data.
 */
public final class SkinParticleEmitters {

	/**
	 * Static-only holder; all state lives in the maps below.
	 */
	private SkinParticleEmitters() {
	}

	/** Players farther away than this emit nothing. */
	private static final double MAX_DISTANCE = 24.0;
	/** Fractional carry per emitter, so low rates are honoured over time. */
	private static final Map<String, Float> CARRY = new HashMap<>();
	/** Live particle count per emitter, to enforce {@code extra.cap}. */
	private static final Map<String, Integer> ALIVE = new HashMap<>();

	/**
	 * Drops every carry and live count, so each emitter starts again with no carry and an empty
	 * cap budget.
	 */
	public static void clear() {
		CARRY.clear();
		ALIVE.clear();
	}

	public static void tick() {
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null || mc.player == null || mc.isPaused()) {
			return;
		}
		// Emit nothing when particles are set to MINIMAL.
		if (mc.options.particles().get().getId() >= ParticleStatus.MINIMAL.getId()) {
			return;
		}

		// Caps are per live particle; decay them so the budget frees up over time.
		ALIVE.replaceAll((k, v) -> Math.max(0, v - 1));

		double maxSq = MAX_DISTANCE * MAX_DISTANCE;
		for (AbstractClientPlayer player : mc.level.players()) {
			// Squared distances avoid a square root: 24 blocks compares against 576.
			if (player.isInvisible() || player.isSpectator() || player.distanceToSqr(mc.player) > maxSq) {
				continue;
			}
			for (SkinSlot slot : SkinSlot.values()) {
				String id = ClientSkinTracker.equipped(player.getUUID(), slot);
				if (id == null) {
					continue;
				}
				if (slot == SkinSlot.AURA) {
					SkinAura aura = AuraRegistry.byId(id);
					if (aura != null) {
						// An aura has no model, so its emitters are emitted without a skin entry.
						for (SkinEntry.Emitter e : aura.emitters()) {
							emit(player, null, e);
						}
					}
				} else {
					SkinEntry entry = SkinRegistry.byId(id);
					if (entry != null && !entry.particles().isEmpty()) {
						for (SkinEntry.Emitter e : entry.particles()) {
							emit(player, entry, e);
						}
					}
				}
			}
		}
	}

	/** {@code entry} is {@code null} for an aura, which has no model and so no bone to parent to. */
	private static void emit(AbstractClientPlayer player, @Nullable SkinEntry entry,
			SkinEntry.Emitter e) {
		SkinEntry.Emitter.Extra x = e.extra();

		// An emitter that needs non-additive blending is skipped when blending is off.
		if (e.requiresNonAdditive() && !x.blend()) {
			return;
		}
		// Emitters noted "MOVING" only spawn while the player moves.
		if (requiresMovement(e) && !isMoving(player)) {
			return;
		}

		ParticleType<SkinTintOptions> type = SkinParticleTypes.byShape(e.shape());
		if (type == null) {
			return;
		}

		// One key per emitter per player, shared by CARRY and ALIVE, so two players wearing the
		// same skin keep separate budgets.
		String key = player.getUUID() + "/" + e.id();
		if (x.cap() > 0 && ALIVE.getOrDefault(key, 0) >= x.cap()) {
			return;
		}

		// Carry the fractional rate forward so it's honoured over time, not rounded away per tick.
		float due = CARRY.getOrDefault(key, 0f) + (float) e.rate() / 20f;
		int births = (int) due;
		CARRY.put(key, due - births);
		if (births <= 0) {
			return;
		}
		// A hard ceiling per tick, so an absurd rate can't stall the client.
		births = Math.min(births, 8);
		if (x.cap() > 0) {
			// The check above leaves the live count below cap, so births stays at least one here.
			births = Math.min(births, x.cap() - ALIVE.getOrDefault(key, 0));
		}

		RandomSource rnd = player.level().random;
		// Particles start at the limb the emitter's bone belongs to. An aura has no model, so its
		// bone name is taken as the limb directly.
		String limb = entry == null ? e.bone() : limbOf(entry, e.bone());
		double[] base = limbOrigin(player, limb);

		for (int i = 0; i < births; i++) {
			// local holds a position in 0..2 and a unit direction in 3..5.
			double[] local = sample(x, e.radius(), rnd);
			double[] off = rotate(player, e.anchorX() + local[0], e.anchorY() + local[1],
					e.anchorZ() + local[2]);
			// The direction gets the same yaw turn as the offset, so outward motion stays outward
			// as the body turns.
			double[] dir = rotate(player, local[3], local[4], local[5]);
			double speed = x.speed() * jitter(rnd, x.jitterSpeed());
			double[] v = velocity(e, rnd);
			spawn(player, type, e, x,
					base[0] + off[0], base[1] + off[1], base[2] + off[2],
					v[0] + dir[0] * speed, v[1] + dir[1] * speed, v[2] + dir[2] * speed,
					rnd, key);
		}
	}

	private static void spawn(AbstractClientPlayer player, ParticleType<SkinTintOptions> type,
			SkinEntry.Emitter e, SkinEntry.Emitter.Extra x,
			double px, double py, double pz, double vx, double vy, double vz,
			RandomSource rnd, String key) {
		Minecraft mc = Minecraft.getInstance();
		float size = (float) (e.size() * jitter(rnd, x.jitterSize()));
		// Lifetime never drops below two ticks, even with zero life or heavy jitter.
		int life = Math.max(2, (int) Math.round(e.life() * jitter(rnd, x.jitterLife())));
		SkinTintOptions opt = SkinTintOptions.of(type, e.colour(), size, life);
		Particle p = mc.particleEngine.createParticle(opt, px, py, pz, vx, vy, vz);
		if (p == null) {
			return;
		}
		if (p instanceof SkinParticle sp) {
			sp.setQuadSize(size);
			sp.setLifetime(life);
			// A following particle is given the player to follow.
			sp.configure(x, x.follow() ? player : null);
		}
		mc.particleEngine.add(p);
		// Counted only once the particle is added; a null from createParticle costs no cap budget,
		// though its carry is already spent.
		ALIVE.merge(key, 1, Integer::sum);
	}

	/**
	 * Draws a position <em>and</em> a direction from the requested volume. Deriving the direction
	 * from the sampled point is what makes {@code sphere} bloom outward instead of drifting
	 * sideways.
	 */
	static double[] sample(SkinEntry.Emitter.Extra x, double radius, RandomSource rnd) {
		// sqrt of a uniform value spreads points evenly over a disc's area instead of crowding the
		// centre.
		double r = x.fill() ? radius * Math.sqrt(rnd.nextDouble()) : radius;
		// A missing or unlisted volume name falls back to the ring.
		return switch (x.volume() == null ? "ring" : x.volume()) {
			case "point" -> {
				// A zero radius has no outward direction, so the origin is paired with straight
				// up.
				if (radius <= 1.0E-4) {
					yield new double[] {0, 0, 0, 0, 1, 0};
				}
				double a = rnd.nextDouble() * Math.PI * 2;
				yield new double[] {Math.cos(a) * radius, 0, Math.sin(a) * radius,
						Math.cos(a), 0, Math.sin(a)};
			}
			case "disc" -> {
				double a = rnd.nextDouble() * Math.PI * 2;
				double d = x.fill() ? r : radius;
				yield new double[] {Math.cos(a) * d, 0, Math.sin(a) * d, Math.cos(a), 0, Math.sin(a)};
			}
			case "box" -> box(radius, rnd, x.fill());
			case "sphere" -> {
				// A uniform height u with a uniform angle spreads points evenly over the sphere's
				// surface; cbrt does the same for a solid ball.
				double u = rnd.nextDouble() * 2 - 1;
				double ang = rnd.nextDouble() * Math.PI * 2;
				double s = Math.sqrt(1 - u * u);
				double nx = s * Math.cos(ang), ny = u, nz = s * Math.sin(ang);
				double d = x.fill() ? radius * Math.cbrt(rnd.nextDouble()) : radius;
				yield new double[] {nx * d, ny * d, nz * d, nx, ny, nz};
			}
			default -> {
				double a = rnd.nextDouble() * Math.PI * 2;
				yield new double[] {Math.cos(a) * r, 0, Math.sin(a) * r, Math.cos(a), 0, Math.sin(a)};
			}
		};
	}

	/** Shell by default, solid on {@code fill}. */
	private static double[] box(double radius, RandomSource rnd, boolean fill) {
		double x = (rnd.nextDouble() * 2 - 1) * radius;
		double y = (rnd.nextDouble() * 2 - 1) * radius;
		double z = (rnd.nextDouble() * 2 - 1) * radius;
		if (!fill) {
			double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
			// Snapping the largest coordinate to plus or minus radius moves the point onto that
			// face, giving a hollow cube.
			if (ax >= ay && ax >= az) {
				x = Math.copySign(radius, x);
			} else if (ay >= az) {
				y = Math.copySign(radius, y);
			} else {
				z = Math.copySign(radius, z);
			}
		}
		// The floor on the length keeps a point at the centre from dividing by zero.
		double len = Math.max(1.0E-4, Math.sqrt(x * x + y * y + z * z));
		return new double[] {x, y, z, x / len, y / len, z / len};
	}

	/** Spread is multiplicative so a {@code 0.4} jitter is "±40%" whatever the base value. */
	static double jitter(RandomSource rnd, double amount) {
		if (amount <= 0) {
			return 1.0;
		}
		// 0.4 gives a factor between 0.6 and 1.4.
		return 1.0 + (rnd.nextDouble() * 2 - 1) * amount;
	}

	/** Base velocity for the emitter's motion, added to the sampled direction. */
	private static double[] velocity(SkinEntry.Emitter e, RandomSource rnd) {
		// Speeds are blocks per tick; j is the sideways wobble of rise and fall.
		double j = 0.01;
		return switch (e.motion() == null ? "drift" : e.motion()) {
			case "rise" -> new double[] {rnd(rnd, j), 0.02 + rnd.nextDouble() * 0.02, rnd(rnd, j)};
			case "fall" -> new double[] {rnd(rnd, j), -0.02 - rnd.nextDouble() * 0.02, rnd(rnd, j)};
			case "burst" -> new double[] {rnd(rnd, 0.12), rnd(rnd, 0.12), rnd(rnd, 0.12)};
			case "drift" -> new double[] {rnd(rnd, 0.008), rnd(rnd, 0.006), rnd(rnd, 0.008)};
			case "orbit" -> new double[] {rnd(rnd, 0.01), rnd(rnd, 0.004), rnd(rnd, 0.01)};
			// Almost no velocity of its own and a slight sink, so particles stay where they spawned.
			case "trail" -> new double[] {rnd(rnd, 0.004), -0.004, rnd(rnd, 0.004)};
			default -> new double[] {0, 0, 0};
		};
	}

	private static double rnd(RandomSource r, double amp) {
		// Uniform in [-amp, amp).
		return (r.nextDouble() - 0.5) * 2 * amp;
	}

	/** Turns an emitter-local offset by the player's body yaw. */
	private static double[] rotate(AbstractClientPlayer player, double gx, double gy, double gz) {
		double yaw = Math.toRadians(player.yBodyRot);
		double c = Math.cos(yaw);
		double s = Math.sin(yaw);
		// At yaw 0 this gives (gx, gy, -gz); at 90 degrees, (gz, gy, gx).
		return new double[] {gx * c + gz * s, gy, gx * s - gz * c};
	}

	/**
	 * Approximate origin of each limb, measured from the player's feet and turned with the body.
	 * Unknown limbs start at head height on the body's centre line.
	 */
	private static double[] limbOrigin(AbstractClientPlayer player, String limb) {
		double side, height;
		switch (limb) {
			case "head" -> { side = 0; height = 1.5; }
			case "body" -> { side = 0; height = 1.5; }
			// Positive side is the player's left once turned by rotate.
			case "arm_left" -> { side = 0.3125; height = 1.375; }
			case "arm_right" -> { side = -0.3125; height = 1.375; }
			case "leg_left" -> { side = 0.11875; height = 0.75; }
			case "leg_right" -> { side = -0.11875; height = 0.75; }
			default -> { side = 0; height = 1.5; }
		}
		double[] off = rotate(player, side, height, 0);
		return new double[] {player.getX() + off[0], player.getY() + off[1], player.getZ() + off[2]};
	}

	private static final Map<String, String> LIMB_CACHE = new HashMap<>();
	private static final SkinModel MODEL = new SkinModel();

	/**
	 * The anchor whose bone tree contains {@code bone}, so the particle leaves from the limb the
	 * bone is drawn on. With one anchor or none, that anchor (or {@code head}) is used directly.
	 *
	 * <p>Cached per skin and bone.
	 */
	private static String limbOf(SkinEntry entry, String bone) {
		// With fewer than two anchors there is nothing to choose between, so the model isn't
		// consulted.
		if (entry.anchors().size() <= 1) {
			return entry.anchors().isEmpty() ? "head" : entry.anchors().get(0);
		}
		return LIMB_CACHE.computeIfAbsent(entry.id() + "/" + bone, k -> resolveLimb(entry, bone));
	}

	private static String resolveLimb(SkinEntry entry, String bone) {
		BakedGeoModel baked = MODEL.getBakedModel(entry.model());
		if (baked != null) {
			// Anchors are tried in list order; the first whose subtree holds the bone wins.
			for (String anchor : entry.anchors()) {
				for (GeoBone top : baked.topLevelBones()) {
					GeoBone a = find(top, anchor);
					if (a != null && find(a, bone) != null) {
						return anchor;
					}
				}
			}
		}
		// Reached when the model isn't baked or no anchor holds the bone; limbOf guarantees at
		// least two anchors here.
		return entry.anchors().get(0);
	}

	private static GeoBone find(GeoBone bone, String name) {
		if (name.equals(bone.getName())) {
			return bone;
		}
		for (GeoBone child : bone.getChildBones()) {
			GeoBone found = find(child, name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static boolean requiresMovement(SkinEntry.Emitter e) {
		return e.note() != null && e.note().contains("MOVING");
	}

	private static boolean isMoving(AbstractClientPlayer player) {
		double dx = player.getX() - player.xo;
		double dz = player.getZ() - player.zo;
		// A squared step of 1.0E-4 is 0.01 blocks per tick horizontally; vertical motion alone and
		// riding don't count.
		return dx * dx + dz * dz > 1.0E-4 && !player.isPassenger();
	}
}
