package fr.evbeno.core.client.skin;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.particle.SkinParticleSpecs;
import fr.evbeno.core.skin.AuraRegistry;
import fr.evbeno.core.skin.SkinAura;
import fr.evbeno.core.skin.SkinEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * The little particle sim that renders an aura beside a player in a GUI panel, sampled around a
 * point in screen space.
 */
public final class AuraPreview {

    /** Cap on live particles in the preview. */
    private static final int MAX_LIVE = 220;

    /**
     * One live particle. Position and velocity are in GUI pixels, and age and life are in ticks
     * (20 per second). fadeIn and fadeOut are fractions of life, and variant is -1 unless the
     * frame is fixed.
     */
    private static final class LiveParticle {
        double x, y, vx, vy, ax, ay, drag, life, age;
        float size;
        int colour;
        String shape;
        int frames;

        double fadeIn, fadeOut;
        int variant;
        boolean loop, stretch, blend;
    }

    private final List<LiveParticle> live = new ArrayList<>();
    /** Fractional births carried between ticks, so a rate of 14/s still lands 14 times. */
    private final Map<String, Float> carry = new HashMap<>();
    private final RandomSource rnd = RandomSource.create();
    private String current;
    private long lastMs;

    /** Wipe the sim — called when the previewed aura changes, so the old wreath does not linger. */
    public void reset() {
        live.clear();
        carry.clear();
        current = null;
    }

    /**
     * Spawn, age and draw the preview's particles. Call once a frame from the panel render path.
     *
     * @param cx     horizontal centre of the panel, so the aura sits beside the model
     * @param feetY  the GUI y of the player's feet — the anchor globes offset from
     * @param scale  pixels per model unit, the same scale the body is drawn at
     */
    public void render(GuiGraphics g, String auraId, int cx, int feetY, int scale, int x0, int y0, int x1, int y1) {
        SkinAura aura = AuraRegistry.byId(auraId);
        if (aura == null) {
            reset();
            return;
        }
        // A different aura starts from an empty sim.
        if (!aura.id().equals(current)) {
            reset();
            current = aura.id();
        }

        long now = System.currentTimeMillis();
        // Elapsed game ticks at 50 ms each. The first frame counts as one tick, and the clamp to 4
        // stops a stalled frame from spawning and moving a burst all at once. For example, a 33 ms
        // gap gives 0.66 ticks.
        double ticks = lastMs == 0 ? 1.0 : Mth.clamp((now - lastMs) / 50.0, 0.0, 4.0);
        lastMs = now;

        for (SkinEntry.Emitter e : aura.emitters()) {
            spawn(e, ticks, cx, feetY, scale);
        }
        advance(ticks);
        draw(g, x0, y0, x1, y1);
    }

    private void spawn(SkinEntry.Emitter e, double ticks, int cx, int feetY, int scale) {
        var x = e.extra();
        // Births are the rate per second divided by 20, times ticks. At 14/s and 1 tick, due is
        // 0.7: no birth now, and 0.7 carries to the next frame. The remainder is stored before the
        // cap check, so whole births skipped at the cap are lost.
        float due = carry.getOrDefault(e.id(), 0f) + (float) (e.rate() / 20.0 * ticks);
        int births = (int) due;
        carry.put(e.id(), due - births);
        if (births <= 0 || live.size() >= MAX_LIVE) return;
        // Each emitter gets at most 4 births a frame, and the excess is dropped, not carried.
        births = Math.min(births, 4);

        SkinParticleSpecs.Spec spec = SkinParticleSpecs.get(e.shape());
        int frames = spec == null ? 1 : Math.max(1, spec.frames);

        for (int i = 0; i < births && live.size() < MAX_LIVE; i++) {
            // s[0] and s[1] are the offset and s[3] and s[4] the direction. The third coordinate
            // is folded into x at 35% of scale.
            double[] s = SkinParticleEmitters.sample(x, e.radius(), rnd);
            LiveParticle p = new LiveParticle();

            // GUI y grows downward while the model's y grows upward.
            p.x = cx + (s[0] + e.anchorX()) * scale + s[2] * scale * 0.35;
            p.y = feetY - (s[1] + e.anchorY() + limbHeight(e.bone())) * scale;

            double speed = x.speed() * SkinParticleEmitters.jitter(rnd, x.jitterSpeed()) * scale;
            p.vx = s[3] * speed;
            p.vy = -s[4] * speed; // model +y is up, screen +y is down
            p.ax = x.accelX() * scale;
            p.ay = -x.accelY() * scale;
            p.drag = x.drag();

            // Life has a floor of 2 ticks, so jitter can never give a particle that dies on its
            // first advance.
            p.life = Math.max(2.0, e.life() * SkinParticleEmitters.jitter(rnd, x.jitterLife()));
            p.size = (float) (e.size() * SkinParticleEmitters.jitter(rnd, x.jitterSize()) * scale);
            p.colour = e.colour();

            p.shape = e.shape();
            p.frames = frames;
            p.loop = spec != null && spec.loop;
            p.stretch = x.stretch();
            // Random-type sprites pick one frame for their whole life, and -1 lets frame() animate
            // instead.
            p.variant = spec != null && spec.isRandom() ? rnd.nextInt(frames) : -1;
            p.blend = x.blend();
            p.fadeIn = x.fadeIn();
            p.fadeOut = x.fadeOut();
            live.add(p);
        }
    }

    /** Body-part to limb height in model units; the chest-anchored parts stay at the default. */
    private static double limbHeight(String bone) {
        return switch (bone == null ? "body" : bone) {
            case "arm_left", "arm_right" -> 1.375;
            case "leg_left", "leg_right" -> 0.75;
            default -> 1.5;
        };
    }

    private void advance(double ticks) {
        Iterator<LiveParticle> it = live.iterator();
        while (it.hasNext()) {
            LiveParticle p = it.next();
            p.age += ticks;
            // An expired particle is removed before it is moved, so it is never drawn past its
            // life.
            if (p.age >= p.life) {
                it.remove();
                continue;
            }
            p.vx += p.ax * ticks;
            p.vy += p.ay * ticks;
            if (p.drag > 0) {
                // Drag is per second, applied per tick. Drag 2 over 1 tick keeps 0.9 of the speed.
                // The floor at 0 stops a large drag from reversing the motion.
                double keep = Math.max(0.0, 1.0 - p.drag / 20.0 * ticks);
                p.vx *= keep;
                p.vy *= keep;
            }
            p.x += p.vx * ticks;
            p.y += p.vy * ticks;
        }
    }

    private void draw(GuiGraphics g, int x0, int y0, int x1, int y1) {
        g.enableScissor(x0, y0, x1, y1);
        RenderSystem.enableBlend();
        // Particles do not write depth, so overlapping sprites all show. Blend mode ONE adds
        // light, while the other mode mixes by alpha.
        RenderSystem.depthMask(false);
        for (LiveParticle p : live) {
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
                p.blend ? GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA : GlStateManager.DestFactor.ONE);
            // colour is read as 0xRRGGBB, and any top byte is ignored. Alpha comes from age, not
            // colour.
            RenderSystem.setShaderColor((p.colour >> 16 & 0xFF) / 255f, (p.colour >> 8 & 0xFF) / 255f,
                (p.colour & 0xFF) / 255f, alpha(p));
            int w = Math.max(1, Math.round(p.size));
            // Centre the sprite on the point: blit draws from its top-left.
            g.blit(texture(p.shape), (int) Math.round(p.x) - w / 2, (int) Math.round(p.y) - w / 2,
                w, w, 0, frame(p) * 32f, 32, 32, 32, 32 * p.frames);
        }
        // This restores the state changed above so later GUI drawing is not tinted, additive or
        // unscissored.
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        g.disableScissor();
    }

    private static float alpha(LiveParticle p) {
        // t is age as a fraction of life. With fadeIn 0.2, t = 0.1 gives alpha 0.5. With fadeOut
        // 0.8, t = 0.9 gives 0.5.
        float t = Mth.clamp((float) (p.age / Math.max(1.0, p.life)), 0f, 1f);
        float in = (float) p.fadeIn, out = (float) p.fadeOut;
        float a = 1f;
        if (in > 0 && t < in) a = t / in;
        if (out < 1 && t > out) a = Math.min(a, (1f - t) / Math.max(0.0001f, 1f - out));
        return Mth.clamp(a, 0f, 1f);
    }

    /** Pick the sprite's frame: random types keep their one frame, animated ones step through. */
    private static int frame(LiveParticle p) {
        if (p.variant >= 0) return p.variant;
        if (p.frames <= 1) return 0;
        // Looping, unstretched sprites advance one frame every 2 ticks regardless of life.
        // Otherwise the frames are spread evenly over the life.
        if (!p.stretch && p.loop) return Math.floorMod((int) (p.age / 2.0) /* about 10 fps */, p.frames);
        int f = (int) (p.age * p.frames / Math.max(1.0, p.life));
        return p.loop ? Math.floorMod(f, p.frames) : Math.min(p.frames - 1, Math.max(0, f));
    }

    /**
     * Locations are cached per shape name, so each one is built once.
     */
    private static ResourceLocation texture(String shape) {
        return TEXTURES.computeIfAbsent(shape,
            s -> EvbenoCore.rl("textures/particle/" + s + ".png"));
    }

    private static final Map<String, ResourceLocation> TEXTURES = new HashMap<>();
}
