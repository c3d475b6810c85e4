package fr.evbeno.core.particle;

import fr.evbeno.core.EvbenoCore;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Deferred register des types de particules, un par clef de
 * {@code particle_specs.json}.
 *
 * @see SkinParticleType
 */
public final class SkinParticleTypes {

    private static final DeferredRegister<ParticleType<?>> TYPES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "recraftcore");

    private static final Map<String, Supplier<ParticleType<SkinTintOptions>>> BY_SHAPE = new LinkedHashMap<>();

    static {
        // Runs on first use of this class and forces SkinParticleSpecs to load. Every spec key
        // becomes a registry path under recraftcore, so the keys must be valid resource paths.
        for (String shape : SkinParticleSpecs.names()) {
            BY_SHAPE.put(shape, TYPES.register(shape, SkinParticleType::new));
        }
    }

    private SkinParticleTypes() {
    }

    public static void register(IEventBus modBus) {
        // The entries are added in the static block, which has already run by the time this line
        // executes.
        TYPES.register(modBus);
        EvbenoCore.LOGGER.info("[EvbenoCore] Formes de particules enregistrees : {}.", BY_SHAPE.size());
    }

    /** Le type au nom de la forme, ou {@code null} si la forme est inconnue ou pas encore enregistree. */
    @Nullable
    public static ParticleType<SkinTintOptions> byShape(String shape) {
        var holder = BY_SHAPE.get(shape);
        if (holder == null) {
            return null;
        }
        try {
            // Before the registry is bound, get() throws (a NullPointerException naming the key).
            return holder.get();
        } catch (IllegalStateException | NullPointerException notBoundYet) {
            return null; // pas encore lie au registre
        }
    }

    public static Iterable<String> shapes() {
        // Live key set, in spec file order.
        return BY_SHAPE.keySet();
    }
}
