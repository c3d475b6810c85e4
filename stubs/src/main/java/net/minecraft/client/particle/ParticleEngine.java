// Stand-in for the game's ParticleEngine: particle providers by type and the live particles, ticked
// each client tick (nothing is drawn; alive() tells them by type). A type with no provider here (the
// game's own, whose providers the stand-in does not hold) makes a plain particle: its place, motion and
// lifetime.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;

public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    /** The type each particle was made for. */
    private final Map<Particle, ParticleType<?>> types = new WeakHashMap<>();

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle createParticle(T options, double x, double y, double z,
            double xd, double yd, double zd) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.getType());
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return null;
        Particle particle = provider != null ? provider.createParticle(options, mc.level, x, y, z, xd, yd, zd)
                : new Particle(mc.level, x, y, z, xd, yd, zd) {
                    public void render(VertexConsumer buffer, Camera camera, float partialTick) {}
                    public ParticleRenderType getRenderType() {
                        return ParticleRenderType.NO_RENDER;
                    }
                };
        if (particle != null) types.put(particle, options.getType());
        return particle;
    }

    public void add(Particle particle) {
        particles.add(particle);
    }

    public void tick() {
        for (Particle p : new ArrayList<>(particles)) {
            p.tick();
            if (!p.isAlive()) particles.remove(p);
        }
    }

    /** The live particles by type (its id): how many, and where they are on average. */
    public List<String> alive() {
        Map<String, double[]> byType = new TreeMap<>();
        for (Particle p : particles) {
            ParticleType<?> type = types.get(p);
            String id = type == null ? p.getClass().getSimpleName() : String.valueOf(BuiltInRegistries.PARTICLE_TYPE.getKey(type));
            double[] sum = byType.computeIfAbsent(id, k -> new double[4]);
            sum[0]++;
            sum[1] += p.x;
            sum[2] += p.y;
            sum[3] += p.z;
        }
        List<String> out = new ArrayList<>();
        byType.forEach((id, sum) -> out.add(String.format(Locale.ROOT, "%s %d around %.1f %.1f %.1f", id, (int) sum[0],
                sum[1] / sum[0], sum[2] / sum[0], sum[3] / sum[0])));
        return out;
    }

    /** How a sprite-set particle type's provider is made from its sprites. */
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
