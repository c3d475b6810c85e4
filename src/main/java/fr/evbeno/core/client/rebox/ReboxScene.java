package fr.evbeno.core.client.rebox;

import fr.evbeno.core.client.RcGui;
import fr.evbeno.core.client.screen.SkinScreen;
import fr.evbeno.core.skin.SkinRarity;
import fr.evbeno.core.util.LegacyText;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Cinematique locale de l'ouverture d'une rebox : un autel est pose devant le joueur
 * et le spectacle se joue sur {@link ReboxProp}.
 * <p>
 * Phases (durees lues sur {@link ReboxProp.State}) :
 * {@code APPEAR → IDLE → CHARGE (son + particules) → OPEN (reveal + burst + annonce)
 * → SHOWCASE}. A la fin, la fiche des skins s'ouvre si aucun ecran n'est affiche.
 * <p>
 * {@link #glowIntensity()} donne l'intensite du glow selon la phase et la rarete.
 */
public final class ReboxScene {

    /** Hauteur visuelle du centre du prop au-dessus du sol. */
    public static final double REEL_HEIGHT = 1.85;

    /** Hauteur d'emission des particules. */
    private static final double EMITTER_Y = 0.6875;
    /** Distance joueur → base de l'autel quand rien ne bloque la vue. */
    private static final double SPAWN_DISTANCE = 2.2;
    /** L'autel ne se rapproche jamais plus pres que cette distance du joueur. */
    private static final double MIN_SPAWN_DISTANCE = 0.9;
    /** Marge tenue devant un mur teste dans la direction de la vue. */
    private static final double WALL_MARGIN = 0.7;
    /** Recherche du sol sous la position choisie (en blocs, vers le bas). */
    private static final double GROUND_PROBE = 4.0;

    /** Scene en cours — une seule a la fois. */
    private static volatile ReboxScene active;

    // --- etat de chaque ouverture ---------------------------------------------------

    private final ReboxProp prop = new ReboxProp();
    private final List<ReboxPrize> reel;
    private final int winnerIndex;
    private final boolean duplicate;
    private final int shardsGained;

    private final double x, y, z;
    private final float yaw;

    private final long startMs;
    private ReboxProp.State state = ReboxProp.State.APPEAR;
    /** Dernier index du rouleau ayant joue son tic. */
    private int lastReelIndex = -1;
    private boolean revealed;

    // cumuls des seuils d'entree de chaque phase depuis APPEAR (ms)
    private static final long T_IDLE = ReboxProp.State.APPEAR.durationMs;
    private static final long T_CHARGE = T_IDLE + ReboxProp.State.IDLE.durationMs;
    private static final long T_OPEN = T_CHARGE + ReboxProp.State.CHARGE.durationMs;
    private static final long T_SHOWCASE = T_OPEN + ReboxProp.State.OPEN.durationMs;
    /** Fin de la cinematique (ouvre ensuite la fiche des skins). */
    private static final long T_END = T_SHOWCASE + ReboxProp.State.SHOWCASE.durationMs;

    private ReboxScene(final List<ReboxPrize> reel, final int winnerIndex, final boolean duplicate,
                       final int shardsGained, final SkinRarity crate,
                       final double x, final double y, final double z, final float yaw) {
        this.reel = reel;
        // Clamped into the reel's bounds: with 5 prizes, 9 becomes 4 and -2 becomes 0. An empty
        // reel would still give 0, so start() rejects an empty reel to keep winner() valid.
        this.winnerIndex = Math.max(0, Math.min(winnerIndex, reel.size() - 1));
        this.duplicate = duplicate;
        this.shardsGained = shardsGained;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.startMs = System.currentTimeMillis();
        // Teinte initiale = rarete de la cle.
        this.prop.setRarity(crate);
        this.prop.setState(ReboxProp.State.APPEAR);
    }

    /** Rarete du butin gagnant (COMMON si la reel est vide). */
    private SkinRarity winnerRarity() {
        return this.reel.isEmpty() ? SkinRarity.COMMON : winner().rarity();
    }

    /** Rarete qui pilote les effets a l'instant present : celle de la cle jusqu'au reveal,
     *  puis celle du butin gagnant. */
    private SkinRarity effectRarity() {
        // Before the reveal this is the key's rarity set in the constructor.
        return this.revealed ? winnerRarity() : this.prop.rarity();
    }

    // --- cycle de vie ---------------------------------------------------------------

    /**
     * Pose la cinematique et ferme l'ecran.
     *
     * @return {@code true} si la scene a pu etre posee ({@code false} hors monde ou si
     *     la reel est vide).
     */
    public static boolean start(final List<ReboxPrize> reel, final int winnerIndex, final boolean duplicate,
                                final int shardsGained, final SkinRarity crate) {
        final var mc = Minecraft.getInstance();
        final var player = mc.player;
        // An empty reel is refused here. This is what keeps winner() and the constructor's index
        // clamp in range.
        if (mc.level == null || player == null || reel.isEmpty()) {
            return false;
        }
        // Direction horizontale de la vue (yaw seul : l'autel reste au sol meme si le
        // joueur vise du ciel ou du pied).
        final var look = player.getLookAngle();
        double dx = look.x;
        double dz = look.z;
        final double len = Math.sqrt(dx * dx + dz * dz);
        // A look straight up or down has almost no horizontal part, so normalising it would be
        // unstable. The fixed +Z direction is used instead.
        if (len < 1.0E-4) { // vue verticale pure : repli sur une direction fixe
            dx = 0;
            dz = 1;
        } else {
            dx /= len;
            dz /= len;
        }
        double dist = SPAWN_DISTANCE;
        final var eye = player.getEyePosition();
        // The ray stays at eye height, so only an obstacle crossing the line of sight shortens the
        // distance.
        final var aimed = eye.add(dx * SPAWN_DISTANCE, 0, dz * SPAWN_DISTANCE);
        final var wallHit = mc.level.clip(new ClipContext(eye, aimed,
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (wallHit.getType() != HitResult.Type.MISS) {
            // Backs off from the wall but stays within [0.9, 2.2]. A wall 2.0 from the eye gives
            // 1.3. A wall 1.5 away gives 0.8, raised to 0.9.
            dist = Mth.clamp(eye.distanceTo(wallHit.getLocation()) - WALL_MARGIN, MIN_SPAWN_DISTANCE, SPAWN_DISTANCE);
        }
        final double x = player.getX() + dx * dist;
        final double z = player.getZ() + dz * dist;
        // Sol sous le point choisi ; a defaut, niveau du joueur.
        double y = player.getY();
        // Probes from one block above the feet down to four below, so a step up is found as well
        // as a drop. On a miss the player's Y is kept.
        final var groundHit = mc.level.clip(new ClipContext(new Vec3(x, player.getY() + 1.0, z),
            new Vec3(x, player.getY() - GROUND_PROBE, z),
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (groundHit.getType() != HitResult.Type.MISS) {
            y = groundHit.getLocation().y;
        }
        // The reel is copied, so later changes to the caller's list do not reach the scene. The
        // stored yaw is the negated player rotation.
        active = new ReboxScene(new ArrayList<>(reel), winnerIndex, duplicate, shardsGained, crate, x, y, z, -player.getYRot());
        mc.setScreen(null); // plein jeu : le rouleau s'anime dans le monde
        mc.level.playLocalSound(x, y, z, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.5F, 1.6F, false);
        return true;
    }

    /** Scene en cours ou {@code null}. */
    public static @Nullable ReboxScene active() {
        return active;
    }

    /**
     * Intensite {@code [0,1]} du glow. Une courbe par phase, ponderee par la rarete
     * ({@link #rarityFactor(SkinRarity)}), puis une scintillation ({@link #shimmer(float)})
     * d'autant plus ample que l'intensite de base est basse. Sans scene : 1.
     */
    public static float glowIntensity() {
        // The volatile field is read once, so a concurrent clear() cannot null the scene between
        // the check and its use.
        final var s = active;
        if (s == null) {
            return 1.0F;
        }
        final float base = curve(s);
        // The shimmer multiplies the base. At base 0.38 with RARE and the waves at a peak of 0.35:
        // 1 + 0.35 × 0.62 ≈ 1.22, giving about 0.46. At base 1.0 the envelope is zero, so there is
        // no shimmer.
        return Mth.clamp(base * s.shimmer(base), 0.0F, 1.0F);
    }

    /** Courbe de base [0,1] de la PHASE, modulee par la rarete courante. */
    private static float curve(final ReboxScene s) {
        final float t = s.clipSeconds();
        final float v = switch (s.state) {
            case APPEAR -> sample(I_APPEAR, t, false);     // spawn : pic puis se pose
            // The modulo loops the phase on a 3 s clip. The clip length must equal the last key
            // time, or the loop would jump.
            case IDLE -> sample(I_IDLE, t % IDLE_CLIP_SECONDS, true);      // attente : respire
            case CHARGE -> sample(I_CHARGE, t, false);     // pre-eclatement : monte puis retombe
            case OPEN -> sample(I_OPEN, t, false);         // ECLATEMENT : flash puis tient
            case SHOWCASE -> sample(I_SHOWCASE, t % SHOWCASE_CLIP_SECONDS, true);  // sticker : pulse
        };
        // The phase value is scaled by rarity: the OPEN flash of 1.0 gives 0.88 in COMMON and 1.0
        // in LEGENDARY.
        return Mth.clamp(v * rarityFactor(s.effectRarity()), 0.0F, 1.0F);
    }

    /**
     * SCINTILLATION : deux sinusoides de frequences differentes, ponderees par la rarete
     * et bornees par l'enveloppe {@code (1 - base)} : plus l'intensite de base est haute,
     * moins elle scintille.
     */
    private float shimmer(final float base) {
        final float t = elapsed() / 1000.0F;
        final double wave = SHIMMER_SLOW * Math.sin(2.0 * Math.PI * SHIMMER_HZ_SLOW * t)
            + SHIMMER_FAST * Math.sin(2.0 * Math.PI * SHIMMER_HZ_FAST * t + 1.7);
        return 1.0F + (float) wave * shimmerFactor(effectRarity()) * (1.0F - base);
    }

    /** Amplitude de la scintillation selon la rarete : croissante avec la rarete. */
    private static float shimmerFactor(final SkinRarity rarity) {
        return switch (rarity) {
            case COMMON -> 0.80F;
            case UNCOMMON -> 0.90F;
            case RARE -> 1.0F; // reference
            case EPIC -> 1.12F;
            case LEGENDARY -> 1.25F;
        };
    }

    // --- courbes d'intensite par phase (cles [tempsSec, valeur]) ---------------------
    // APPEAR : pic puis se pose sur la consigne.
    private static final float[][] I_APPEAR = {{0f, 0f}, {0.30f, 0.65f}, {0.45f, 0.30f}, {0.60f, 0.38f}};
    // IDLE (cyclique 3 s) : respiration autour de la consigne.
    private static final float IDLE_CLIP_SECONDS = 3.0f;
    private static final float[][] I_IDLE = {{0f, 0.38f}, {1.5f, 0.44f}, {3.0f, 0.38f}};
    // CHARGE : monte jusqu'au pic puis retombe juste avant l'ouverture.
    private static final float[][] I_CHARGE = {{0f, 0.38f}, {1.40f, 0.52f}, {2.05f, 0.80f}, {2.20f, 0.95f}, {2.35f, 0.40f}, {2.50f, 0.38f}};
    // OPEN (une fois) : flash a pleine intensite, puis redescend et tient.
    private static final float[][] I_OPEN = {{0f, 0.38f}, {0.30f, 0.38f}, {0.42f, 1.00f}, {0.52f, 1.00f}, {0.70f, 0.84f}, {1.00f, 0.78f}};
    // SHOWCASE (cyclique 4 s) : haut, doux, respire.
    private static final float SHOWCASE_CLIP_SECONDS = 4.0f;
    private static final float[][] I_SHOWCASE = {{0f, 0.78f}, {2.0f, 0.88f}, {4.0f, 0.78f}};

    // Scintillation : amplitudes et frequences (Hz) des deux sinusoides.
    private static final float SHIMMER_SLOW = 0.26F;
    private static final float SHIMMER_FAST = 0.09F;
    private static final float SHIMMER_HZ_SLOW = 0.85F;
    private static final float SHIMMER_HZ_FAST = 2.3F;
    // Bornes de la lumiere propre du prop.
    private static final int SELF_LIGHT_FLOOR = 4;
    private static final int SELF_LIGHT_PEAK = 14;
    /** Duree (ms) pendant laquelle les cartes restent visibles apres l'ouverture. */
    private static final long CARD_LINGER = 450L;
    /** Delai (ms) apres l'ouverture avant l'affichage de la banniere. */
    private static final long BANNER_DELAY = 800L;

    /** Niveau de lumiere propre du prop, suivant la courbe de phase. */
    public static int selfLight() {
        final var s = active;
        final float i = s == null ? 1.0F : Mth.clamp(curve(s), 0.0F, 1.0F);
        // Spans 4..14. An intensity of 0.5 gives 4 + round(5) = 9. With no scene the full 14 is
        // returned.
        return SELF_LIGHT_FLOOR + Math.round((SELF_LIGHT_PEAK - SELF_LIGHT_FLOOR) * i);
    }

    /** Ponderation de l'intensite selon la rarete. */
    private static float rarityFactor(final SkinRarity rarity) {
        return switch (rarity) {
            case COMMON -> 0.88F;
            case UNCOMMON -> 0.91F;
            case RARE -> 0.94F;
            case EPIC -> 0.97F;
            case LEGENDARY -> 1.0F;
        };
    }

    /** Interpolation entre les cles {@code [temps, valeur]}, bornee aux extremites ;
     *  {@code smooth} applique un lissage smoothstep. */
    private static float sample(final float[][] keys, final float t, final boolean smooth) {
        // Keys must be sorted by ascending time and hold at least one entry.
        if (t <= keys[0][0]) {
            return keys[0][1];
        }
        final int last = keys.length - 1;
        if (t >= keys[last][0]) {
            return keys[last][1];
        }
        for (int i = 0; i < last; i++) {
            final float t0 = keys[i][0];
            final float t1 = keys[i + 1][0];
            // Segments ending before t are skipped. Because t is above t0 here, equal key times
            // are skipped too, so t1 - t0 is never zero.
            if (t > t1) {
                continue;
            }
            float f = (t - t0) / (t1 - t0);
            if (smooth) {
                // Smoothstep keeps the ends and the middle: f = 0.5 stays 0.5, and f = 0.25
                // becomes 0.15625.
                f = f * f * (3.0F - 2.0F * f);
            }
            return Mth.lerp(f, keys[i][1], keys[i + 1][1]);
        }
        return keys[last][1];
    }

    /** Secondes ecoulees depuis l'entree dans la phase courante. */
    public float clipSeconds() {
        final long from = switch (state) {
            case APPEAR -> 0;
            case IDLE -> T_IDLE;
            case CHARGE -> T_CHARGE;
            case OPEN -> T_OPEN;
            case SHOWCASE -> T_SHOWCASE;
        };
        // Clamped so that a clock stepping backwards gives 0 instead of negative seconds.
        return Math.max(0, elapsed() - from) / 1000.0F;
    }

    /** Passe de temps appelee par le tick client. */
    public static void tick() {
        final var s = active;
        if (s != null) {
            s.step();
        }
    }

    /** Interrompt la cinematique sans son ni ouverture de fiche. */
    public static void clear() {
        active = null;
    }

    // --- moteur ---------------------------------------------------------------------

    private void step() {
        final var mc = Minecraft.getInstance();
        // When the world is gone the scene is dropped with no sound and no sheet.
        if (mc.level == null) { // deconnexion en plein spectacle
            active = null;
            return;
        }
        final long e = elapsed();
        // The phase comes from wall-clock time, not from counting ticks, so a long stall can skip
        // a phase. onEnter runs for the phase actually reached; if OPEN was skipped, its effects
        // (reveal, announce, burst) are still played on reaching SHOWCASE.
        final var next = e < T_IDLE ? ReboxProp.State.APPEAR
            : e < T_CHARGE ? ReboxProp.State.IDLE
            : e < T_OPEN ? ReboxProp.State.CHARGE
            : e < T_SHOWCASE ? ReboxProp.State.OPEN : ReboxProp.State.SHOWCASE;
        if (next != this.state) {
            this.state = next;
            this.prop.setState(next);
            if (next == ReboxProp.State.SHOWCASE && !this.revealed) {
                onEnter(ReboxProp.State.OPEN);
            }
            onEnter(next);
        }
        if (this.state == ReboxProp.State.SHOWCASE) {
            emitShowcase(mc);
        }
        if (this.state == ReboxProp.State.CHARGE) {
            emitCharge(mc);
        }
        // Checked after this tick's emission, so the last SHOWCASE tick still emits before the
        // scene is dropped.
        if (e >= T_END) {
            finish();
        }
    }

    /** Effets d'entree dans une phase (son, reveal, burst). */
    private void onEnter(final ReboxProp.State entered) {
        final var mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        switch (entered) {
            case CHARGE -> mc.level.playLocalSound(this.x, this.y, this.z,
                SoundEvents.CONDUIT_AMBIENT, SoundSource.PLAYERS, 0.6F, 0.8F, false);
            case OPEN -> {
                // Must be set before effectRarity() is read below, so the sound, the burst and later
                // effects use the winner's rarity instead of the key's.
                this.revealed = true; // bascule la teinte de la cle sur la couleur du gagnant
                announce(); // message chat au moment de l'eclatement
                final var r = effectRarity();
                mc.level.playLocalSound(this.x, this.y, this.z,
                    switch (r) {
                        case LEGENDARY -> SoundEvents.UI_TOAST_CHALLENGE_COMPLETE;
                        case EPIC -> SoundEvents.PLAYER_LEVELUP;
                        default -> SoundEvents.EXPERIENCE_ORB_PICKUP;
                    }, SoundSource.PLAYERS, 0.8F, r == SkinRarity.LEGENDARY ? 1.0F : 1.3F, false);
                emitBurst(mc);
            }
            default -> { }
        }
    }

    /** Densite d'emission des effets selon la rarete courante. */
    private float density() {
        return switch (effectRarity()) {
            case COMMON -> 0.45F;
            case UNCOMMON -> 0.70F;
            case RARE -> 1.0F;
            case EPIC -> 1.55F;
            case LEGENDARY -> 2.40F;
        };
    }

    /** Emission ambiante du showcase : END_ROD au-dessus de l'autel, un anneau
     *  d'enchantement en epique+, des flammes d'ames en legendaire. */
    private void emitShowcase(final Minecraft mc) {
        final float density = density();
        // At least one jet. COMMON gives round(0.675) = 1 and LEGENDARY gives round(3.6) = 4, each
        // jet skipped 40% of the time.
        final int jets = Math.max(1, Math.round(density * 1.5F));
        for (int i = 0; i < jets; i++) {
            if (mc.level.random.nextFloat() > 0.6F) {
                continue;
            }
            mc.level.addParticle(ParticleTypes.END_ROD,
                this.x + (mc.level.random.nextDouble() - 0.5) * 0.35,
                this.y + EMITTER_Y,
                this.z + (mc.level.random.nextDouble() - 0.5) * 0.35,
                0, 0.03, 0);
        }
        final var r = effectRarity();
        if (r == SkinRarity.EPIC || r == SkinRarity.LEGENDARY) {
            // Point d'un anneau qui tourne (un tour toutes les 2 s).
            final double a = elapsed() % 2000 / 2000.0 * Math.PI * 2.0;
            final double radius = 0.55;
            mc.level.addParticle(ParticleTypes.ENCHANT,
                this.x + Math.cos(a) * radius, this.y + 1.1, this.z + Math.sin(a) * radius,
                -Math.cos(a) * 0.05, -0.04, -Math.sin(a) * 0.05);
        }
        if (r == SkinRarity.LEGENDARY && mc.level.random.nextFloat() < 0.35F) {
            // Flammes d'ames autour du socle.
            mc.level.addParticle(ParticleTypes.SOUL_FIRE_FLAME,
                this.x + (mc.level.random.nextDouble() - 0.5) * 0.8,
                this.y + 0.1 + mc.level.random.nextDouble() * 0.3,
                this.z + (mc.level.random.nextDouble() - 0.5) * 0.8,
                0, 0.02, 0);
        }
    }

    /** Etincelles pendant la charge, plus frequentes avec l'avancement de la phase et
     *  la rarete. */
    private void emitCharge(final Minecraft mc) {
        final float p = stateProgress();
        // Chance per tick is progress × density × 0.5. RARE at the end of the charge gets 0.5.
        // LEGENDARY passes 1 from about 83% progress and then always emits.
        if (mc.level.random.nextFloat() > p * density() * 0.5F) {
            return;
        }
        mc.level.addParticle(ParticleTypes.ELECTRIC_SPARK,
            this.x + (mc.level.random.nextDouble() - 0.5) * 0.6,
            this.y + EMITTER_Y * (0.4 + mc.level.random.nextDouble() * 0.6),
            this.z + (mc.level.random.nextDouble() - 0.5) * 0.6,
            0, 0.02, 0);
    }

    /** Le BURST d'eclatement : gerbe de feux d'artifice, plus une gerbe END_ROD en legendaire. */
    private void emitBurst(final Minecraft mc) {
        // COMMON gives round(13.5) = 14 sparks and LEGENDARY gives 72. The horizontal speed ranges
        // from 0.08 to 0.08 + 0.16 × density.
        final int count = Math.round(30 * density());
        for (int i = 0; i < count; i++) {
            final double a = mc.level.random.nextDouble() * Math.PI * 2.0;
            final double sp = 0.08 + mc.level.random.nextDouble() * 0.16 * density();
            mc.level.addParticle(ParticleTypes.FIREWORK, this.x, this.y + EMITTER_Y, this.z,
                Math.cos(a) * sp, 0.15 + mc.level.random.nextDouble() * 0.2, Math.sin(a) * sp);
        }
        if (effectRarity() == SkinRarity.LEGENDARY) {
            for (int i = 0; i < 25; i++) { // gerbe supplementaire
                final double a = mc.level.random.nextDouble() * Math.PI * 2.0;
                mc.level.addParticle(ParticleTypes.END_ROD, this.x, this.y + EMITTER_Y, this.z,
                    Math.cos(a) * 0.25, 0.35 + mc.level.random.nextDouble() * 0.25, Math.sin(a) * 0.25);
            }
        }
    }

    public static boolean isActive() {
        return active != null;
    }

    /** Interrompt la cinematique avec un son d'extinction. */
    public static void cancel() {
        // The scene is taken once and cleared before the sound, so ticks stop at once.
        final var s = active;
        active = null;
        final var mc = Minecraft.getInstance();
        if (s != null && mc.level != null) {
            mc.level.playLocalSound(s.x, s.y, s.z, SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.3F, 2.0F,
                false);
        }
    }

    /** Fin normale : son d'extinction puis ouverture de la fiche si aucun ecran n'est affiche. */
    private void finish() {
        // Cleared first: from here glowIntensity() returns 1 and tick() does nothing, even while
        // the sound and screen are still being set up.
        active = null;
        final var mc = Minecraft.getInstance();
        if (mc.level != null) {
            mc.level.playLocalSound(this.x, this.y, this.z, SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.4F,
                1.8F, false);
        }
        // The sheet opens only when nothing else is shown, so a screen the player opened during
        // the cinematic is not replaced.
        if (mc.screen == null) {
            mc.setScreen(new SkinScreen());
            RcGui.playUi(SoundEvents.UI_BUTTON_CLICK.value(), 1.1F);
        }
    }

    /** Avancement [0,1] dans la phase courante. */
    public float stateProgress() {
        final long e = elapsed();
        final long from = switch (state) {
            case APPEAR -> 0;
            case IDLE -> T_IDLE;
            case CHARGE -> T_CHARGE;
            case OPEN -> T_OPEN;
            case SHOWCASE -> T_SHOWCASE;
        };
        return Mth.clamp((float) (e - from) / this.state.durationMs, 0.0F, 1.0F);
    }

    /** Avancement [0,1] du rouleau, de la fin d'APPEAR jusqu'a l'ouverture. */
    public float reelProgress() {
        final long e = elapsed();
        if (e <= T_IDLE) {
            return 0.0F;
        }
        if (e >= T_OPEN) {
            return 1.0F;
        }
        // Linear over IDLE and CHARGE together: halfway between T_IDLE and T_OPEN gives 0.5.
        return (float) (e - T_IDLE) / (T_OPEN - T_IDLE);
    }

    public boolean cardsVisible() {
        // Cards stay 450 ms past the opening, while the prize shows from T_OPEN, so both are
        // visible together for that time.
        return elapsed() < T_OPEN + CARD_LINGER;
    }

    public boolean prizeVisible() {
        return elapsed() >= T_OPEN;
    }

    public boolean bannerVisible() {
        // The banner follows the prize by 800 ms, after the cards are gone.
        return elapsed() >= T_OPEN + BANNER_DELAY;
    }

    /** Secondes ecoulees depuis l'ouverture. */
    public float prizeSeconds() {
        return Math.max(0L, elapsed() - T_OPEN) / 1000.0F;
    }

    /** Joue un tic quand le rouleau passe a un nouvel index (pendant la charge seulement). */
    public void tickReelSound(final int index) {
        // Ticks once per new index. The index is recorded even outside CHARGE, so an index first
        // reached in IDLE does not tick later.
        if (index == this.lastReelIndex) {
            return;
        }
        this.lastReelIndex = index;
        final var mc = Minecraft.getInstance();
        if (mc.level != null && this.state == ReboxProp.State.CHARGE) {
            // Pitch rises from 1.2 to 1.8 as the reel progresses.
            mc.level.playLocalSound(this.x, this.y + 1.0, this.z, SoundEvents.NOTE_BLOCK_HAT.value(),
                SoundSource.PLAYERS, 0.35F, 1.2F + reelProgress() * 0.6F, false);
        }
    }

    /** Message chat local annoncant le butin, au moment de l'eclatement. */
    private void announce() {
        final var mc = Minecraft.getInstance();
        if (mc.player == null || this.reel.isEmpty()) {
            return;
        }
        final var w = winner();
        final var skin = w.display();
        // The duplicate variant also reports the shards gained. The new-skin variant leaves them
        // out.
        final var msg = this.duplicate
            ? "&6\u25c9 &7Rebox : &f" + skin + " " + w.rarity().legacy + "(" + w.rarity().display + ")&7, deja possede &8-> &b+" + this.shardsGained + " eclats"
            : "&6\u25c9 &7Rebox : &a&lNOUVEAU &f" + skin + " " + w.rarity().legacy + "(" + w.rarity().display + ")";
        mc.player.displayClientMessage(LegacyText.parse(msg), false);
    }

    private static String prettyName(final String id) {
        return id == null || id.isEmpty() ? "?" : Character.toUpperCase(id.charAt(0)) + id.substring(1);
    }

    // --- accesseurs de rendu --------------------------------------------------------

    public long elapsed() {
        return System.currentTimeMillis() - this.startMs;
    }

    public ReboxProp prop() {
        return this.prop;
    }

    public List<ReboxPrize> reel() {
        return this.reel;
    }

    public ReboxPrize winner() {
        return this.reel.get(this.winnerIndex);
    }

    public int winnerIndex() {
        return this.winnerIndex;
    }

    public boolean duplicate() {
        return this.duplicate;
    }

    public int shardsGained() {
        return this.shardsGained;
    }

    /** Position X du centre du prop. */
    public double x() {
        return this.x;
    }

    /** Position Y du prop. */
    public double y() {
        return this.y;
    }

    /** Position Z du prop. */
    public double z() {
        return this.z;
    }

    /** Yaw d'apparition (degres). */
    public float yaw() {
        return this.yaw;
    }
}
