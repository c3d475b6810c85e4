package fr.evbeno.core.emote;

import fr.evbeno.core.skin.SkinRarity;

import java.util.List;
import java.util.Map;

/**
 * Une emote : des pistes de cles par partie du corps (cf. EmoteRegistry pour
 * le chargement des definitions).
 */
public record EmoteDefinition(
        String id,
        String name,
        fr.evbeno.core.skin.SkinRarity rarity,
        /** Duree du clip en secondes. */
        float length,
        /** Rejouer en boucle. */
        boolean loop,
        /** Figer la derniere pose au-dela de la fin. */
        boolean hold,
        /** Pistes : partie du corps → cles triees par temps. */
        Map<String, List<Key>> parts) {

    /** Une pose cle : rotations (X, Y, Z) et decalages (X, Y, Z) a un instant donne. */
    public record Key(float time, float rotX, float rotY, float rotZ, float posX, float posY, float posZ) {}

    /** Interpolation lissee (smoothstep) autour d'un temps, bornee aux extremites. */
    public static float[] sample(List<Key> keys, float time) {
        // A missing or empty track returns null, and callers must handle that.
        if (keys == null || keys.isEmpty()) return null;
        // A single key, or any time at or before the first key, gives the first pose.
        if (keys.size() == 1 || time <= keys.get(0).time()) return values(keys.get(0));
        for (int i = 0; i < keys.size() - 1; i++) {
            Key a = keys.get(i);
            Key b = keys.get(i + 1);
            // Keys must be sorted by ascending time. EmoteRegistry sorts them when loading.
            if (time > b.time()) continue;
            float span = b.time() - a.time();
            // Two keys at the same time (span near zero) jump straight to the later pose.
            float t = span <= 1.0e-5f ? 1f : (time - a.time()) / span;
            // Smoothstep: t=0.25 becomes 0.15625, t=0.5 stays 0.5, and t=1 stays 1.
            t = t * t * (3f - 2f * t);
            return new float[] {
                lerp(a.rotX(), b.rotX(), t), lerp(a.rotY(), b.rotY(), t), lerp(a.rotZ(), b.rotZ(), t),
                lerp(a.posX(), b.posX(), t), lerp(a.posY(), b.posY(), t), lerp(a.posZ(), b.posZ(), t) };
        }
        // Past the last key, the last pose is held.
        return values(keys.get(keys.size() - 1));
    }

    private static float[] values(Key k) {
        return new float[] { k.rotX(), k.rotY(), k.rotZ(), k.posX(), k.posY(), k.posZ() };
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /** Temps d'echantillonnage selon la lecture voulue (-1 = termine). */
    public float sampleTime(float seconds) {
        // Loop takes priority over hold. For example, length 2.4 and 5 s give 0.2. The length <= 0
        // guard avoids a NaN from % 0.
        if (loop) return length <= 0 ? 0 : seconds % length;
        if (hold) return Math.min(seconds, length);
        // Returning -1 tells the caller the clip has ended.
        return seconds > length ? -1f : seconds;
    }
}
