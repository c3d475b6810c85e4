package fr.evbeno.core.client.ui;

import net.minecraft.Util;

/**
 * Frame-rate-independent animation: {@link #toward} chases a target with an
 * exponential approach, so the same motion takes the same real time at any
 * frame rate.
 */
public final class Motion {
    private float value;
    private long last = -1L;
    private final float tau;

    /**
     * A floor of 1 ms keeps the exponent finite.
     */
    public Motion(float tauMs) { this.tau = Math.max(1f, tauMs); }

    /** Eases the value to {@code target}; returns the current value. */
    public float toward(float target) {
        long now = Util.getMillis();
        // The first call after construction or reset snaps to the target instead of animating from
        // 0.
        if (last < 0) { last = now; value = target; return value; }
        // A stall counts as at most 100 ms, so one step never covers more than 1 - e^(-100/tau) of
        // the distance.
        float dt = Math.min(100f, now - last);
        last = now;
        // After tau ms about 63% of the remaining distance is covered, however many frames that
        // took.
        value += (target - value) * (1f - (float) Math.exp(-dt / tau));
        if (Math.abs(target - value) < 0.002f) value = target;
        return value;
    }

    public float value() { return value; }

    public void reset() { last = -1L; value = 0f; }

    /** Ease-out cubic. */
    public static float easeOutCubic(float p) {
        float x = 1f - clamp01(p);
        return 1f - x * x * x;
    }

    /** Ease-in-out sine. */
    public static float easeInOutSine(float p) {
        return (float) (-(Math.cos(Math.PI * clamp01(p)) - 1.0) / 2.0);
    }

    public static float clamp01(float p) { return p < 0f ? 0f : Math.min(1f, p); }

    public static int lerp(int from, int to, float t) { return Math.round(from + (to - from) * t); }

    public static int mix(int a, int b, float t) {
        t = clamp01(t);
        // >>> keeps alpha unsigned. Each ARGB channel is interpolated and rounded on its own.
        int aa = a >>> 24, ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int ba = b >>> 24, br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        return (lerp(aa, ba, t) << 24) | (lerp(ar, br, t) << 16) | (lerp(ag, bg, t) << 8) | lerp(ab, bb, t);
    }

    /** An alternating 0..1 pulse with the given period. */
    public static float breathe(long periodMs) {
        return 0.5f + 0.5f * (float) Math.sin(Util.getMillis() * (Math.PI * 2.0 / periodMs));
    }
}
