package fr.evbeno.core.client.skin;

import fr.evbeno.core.particle.SkinTintOptions;
import fr.evbeno.core.skin.SkinEntry;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.player.AbstractClientPlayer;

/**
 * A skin or aura particle: tinted by its options, then moved each tick by the emitter's extra
 * data the same way the menu's {@link AuraPreview} moves its own (acceleration per tick, drag
 * per second, fade in and out as fractions of life), and optionally carried along with the
 * player it came from. Spin is not applied.
 */
public class SkinParticle extends TextureSheetParticle {

    private SkinEntry.Emitter.Extra extra = SkinEntry.Emitter.Extra.defaults();
    /** The player whose moves the particle follows, or null. */
    @Nullable
    private AbstractClientPlayer follow;
    private double followX, followY, followZ;

    public SkinParticle(ClientLevel level, double x, double y, double z,
                        double xd, double yd, double zd, SkinTintOptions options) {
        super(level, x, y, z, xd, yd, zd);
        // The emitter has already chosen the velocity; the base constructor's random spread is undone.
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
        int c = options.colour();
        setColor((c >> 16 & 0xFF) / 255f, (c >> 8 & 0xFF) / 255f, (c & 0xFF) / 255f);
        setQuadSize(options.size());
        setLifetime(Math.max(2, options.life()));
        this.hasPhysics = false;
        this.gravity = 0f;
        this.friction = 1f;
    }

    public void setQuadSize(float size) {
        this.quadSize = size;
    }

    /** Takes the emitter's extra data, and the player to follow ({@code null}: stays in the world). */
    public void configure(SkinEntry.Emitter.Extra extra, @Nullable AbstractClientPlayer follow) {
        this.extra = extra == null ? SkinEntry.Emitter.Extra.defaults() : extra;
        this.follow = follow;
        if (follow != null) {
            followX = follow.getX();
            followY = follow.getY();
            followZ = follow.getZ();
        }
        this.alpha = alphaAt(0f);
    }

    @Override
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        xd += extra.accelX();
        yd += extra.accelY();
        zd += extra.accelZ();
        if (extra.drag() > 0) {
            // Drag is per second, applied per tick; the floor at 0 keeps it from reversing motion.
            double keep = Math.max(0.0, 1.0 - extra.drag() / 20.0);
            xd *= keep;
            yd *= keep;
            zd *= keep;
        }
        double dx = xd, dy = yd, dz = zd;
        if (follow != null) {
            if (follow.isRemoved()) {
                follow = null;
            } else {
                // The player's move since the last tick is added, so the particle keeps its place
                // around them.
                dx += follow.getX() - followX;
                dy += follow.getY() - followY;
                dz += follow.getZ() - followZ;
                followX = follow.getX();
                followY = follow.getY();
                followZ = follow.getZ();
            }
        }
        move(dx, dy, dz);
        alpha = alphaAt((float) age / Math.max(1, lifetime));
    }

    /** Alpha at {@code t}, the age as a fraction of life (as AuraPreview). */
    private float alphaAt(float t) {
        float in = (float) extra.fadeIn(), out = (float) extra.fadeOut();
        float a = 1f;
        if (in > 0 && t < in) a = t / in;
        if (out < 1 && t > out) a = Math.min(a, (1f - t) / Math.max(0.0001f, 1f - out));
        return Math.max(0f, Math.min(1f, a));
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }
}
