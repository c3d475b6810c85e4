package fr.evbeno.core.client.cine;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.cine.CinePath;
import fr.evbeno.core.cine.CineWire;
import fr.evbeno.core.network.Net;
import fr.evbeno.core.client.platform.ClientPlayConnectionEvents;
import fr.evbeno.core.client.platform.ClientTickEvents;
import fr.evbeno.core.client.platform.HudRenderCallback;
import fr.evbeno.core.client.ui.Motion;
import fr.evbeno.core.network.CineC2S;

import java.util.Locale;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ProgressScreen;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;

/**
 * The client side of the film engine. It runs the playback state machine and answers the
 * server at each step:
 *
 * <ol>
 *   <li>{@code preload} arrives: the film screen is raised, the missing media are asked
 *       for, and {@code ready} is sent once everything is on disk.
 *   <li>{@code scene} arrives: a scene that fades in waits until the area of its first
 *       camera pose is loaded, then sends one {@code ack} and starts its clock.
 *   <li>The clock runs, the voice-over and the music play.
 *   <li>{@code task} or {@code end} arrives: the close plays, then the screen is released;
 *       a task then waits for its screen to be opened and closed by the player.
 * </ol>
 *
 * <p>Every phase has a timeout that resets the film, so the player is never stuck.
 */
public final class CineClient {

    /** The wait before the area of a scene is checked at all. */
    private static final long WAIT_MIN_MS = 300L;
    /** Once the chunk is there, the scene starts at the latest after this long. */
    private static final long WAIT_CAP_MS = 1500L;
    /** Without the chunk, the scene starts anyway after this long. */
    private static final long WAIT_CAP_NO_CHUNK_MS = 3000L;
    /** The closing holds black this long, then fades the picture back in. */
    private static final long CLOSE_BLACK_MS = 800L;
    private static final long CLOSE_FADE_MS = 700L;

    private static final float FADE_IN_SECONDS = 0.6f;
    /** Reaching outward is capped: a single hit cannot yank the view away. */
    private static final double REACH_OUT_PER_SECOND = 5.0;
    private static final float FADE_OUT_SECONDS = 0.5f;
    /** Hard fuses that reset the film when the server goes silent. */
    private static final long LOADING_SILENCE_MS = 45000L;
    private static final long SCENE_SILENCE_MS = 8000L;
    private static final long TASK_SILENCE_MS = 180000L;

    private enum Phase {IDLE, LOADING, WAITING, PLAYING, CLOSING, TASK}

    private static Phase phase = Phase.IDLE;
    private static CineScreen screen;

    private static CineWire.Scene scene;
    private static CineWire.Scene lastScene;
    private static CineWire.Task task;
    private static boolean taskOpened;
    private static boolean taskSent;
    private static String title = "";

    private static long phaseStartMs;
    private static long sceneStartNanos;
    private static CineWire.End ending;

    /** The current voice-over. */
    private static CineVoice voice;
    /** The score of the current preload; empty when it has none. */
    private static String musicSha = "";
    private static float musicVolume;
    /** Whether the music was already started (or skipped) for this film. */
    private static boolean musicStarted;

    private static CineMusic music;
    /** When the music was last started, and whether it was since confirmed as playing. */
    private static long musicPlayedMs;
    private static int musicRetries;
    private static boolean musicConfirmed;
    /** When the music first started, to restart it at the right position. */
    private static long musicOriginNanos;
    /** The level the music was started in, to restart it when the world changes. */
    private static ClientLevel musicLevel;

    private static final long MUSIC_CHECK_MS = 1000L;
    private static final int MUSIC_MAX_RETRIES = 3;

    /** The camera type as it was before the film took it, restored after. */
    private static CameraType cameraBefore;
    /** Where the view has settled on the side of a hit, smoothed while it runs. */
    private static double reachShown;
    private static CineWire.Scene reachScene;
    private static long reachNanos;
    /** Set while the film closes its own screen, so that the close is not blocked. */
    private static boolean releasing;
    /** The instant the film stopped playing; the loading overlay stays hidden a moment
     *  after it. */
    private static long stoppedMs;
    private static final long LOADING_BLACK_AFTER_MS = 3000L;

    private CineClient() {
    }

    /** Wires the client side of the film engine once. */
    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(CineClient::tick);
        // The reset runs on the client thread.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(CineClient::reset));
        HudRenderCallback.EVENT.register(CineHud::render);
        CineActor.register();
        // The GUI overlays are cancelled as well while the film hides the HUD.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, (RenderGuiEvent.Pre e) -> {
            // It is registered at HIGHEST priority so it runs ahead of other listeners.
            if (hidesHud()) e.setCanceled(true);
        });
        // A screen that must not replace the film's is not opened.
        NeoForge.EVENT_BUS.addListener((ScreenEvent.Opening e) -> {
            if (blocksScreen(e.getNewScreen())) e.setCanceled(true);
        });
    }

    /** Dispatches one server message of the film channel. */
    public static void onMessage(String op, String json) {
        // Unknown ops are ignored. "forget" carries a bare scenario name, not JSON.
        switch (op) {
            case "preload" -> onPreload(CineWire.GSON.fromJson(json, CineWire.Preload.class));
            case "scene" -> onScene(CineWire.GSON.fromJson(json, CineWire.Scene.class));
            case "task" -> onTask(CineWire.GSON.fromJson(json, CineWire.Task.class));
            case "end" -> onEnd(CineWire.GSON.fromJson(json, CineWire.End.class));
            case "forget" -> CineMedia.forget(json);
            default -> {
            }
        }
    }

    private static void onPreload(CineWire.Preload preload) {
        // An already seen film is declined without touching the state of the film that may be
        // running.
        if (preload.honourSeen && CineMedia.seen(preload.scenario)) {
            Net.toServer(new CineC2S("seen", ""));
            return;
        }
        title = preload.title;
        scene = null;
        lastScene = null;
        // The old piece is stopped before the new sha is stored. Resetting musicStarted lets the
        // first scene start the new score.
        stopMusic();
        musicSha = preload.music == null ? "" : preload.music;
        // The volume is clamped into [0, 1]: 1.4 becomes 1 and -0.2 becomes 0.
        musicVolume = Math.max(0f, Math.min(1f, preload.musicVolume));
        musicStarted = false;
        enter(Phase.LOADING);
        showScreen();
        CineMedia.preload(preload.media);
    }

    private static void onScene(CineWire.Scene next) {
        stopVoice();
        lastScene = scene;
        scene = next;
        // A scene cancels any close in progress: its phase replaces CLOSING, and clearing task and
        // ending keeps a later close from acting on stale data.
        task = null;
        ending = null;
        CineActor.show(next.actor);
        showScreen();
        // Only a fade-in scene waits for its area and acks. Any other scene starts its clock at
        // once.
        if (next.fadeIn) enter(Phase.WAITING);
        else startClock();
    }

    private static void onTask(CineWire.Task next) {
        stopVoice();
        CineActor.clear();
        task = next;
        taskOpened = false;
        taskSent = false;
        ending = null;
        enter(Phase.CLOSING);
    }

    private static void onEnd(CineWire.End end) {
        stopVoice();
        if (music != null) music.fadeOut();
        if (end.seen) CineMedia.markSeen(end.scenario);
        task = null;
        ending = end;
        enter(Phase.CLOSING);
    }

    private static void enter(Phase next) {
        phase = next;
        phaseStartMs = System.currentTimeMillis();
    }

    private static void showScreen() {
        Minecraft mc = Minecraft.getInstance();
        // The camera type is captured once per film, so later scenes do not overwrite it with
        // FIRST_PERSON. release() restores it and clears it.
        if (cameraBefore == null) {
            cameraBefore = mc.options.getCameraType();
            mc.options.setCameraType(CameraType.FIRST_PERSON);
        }
        if (mc.screen instanceof CineScreen) return;
        // One screen instance serves every scene until reset() disposes of it.
        if (screen == null) screen = new CineScreen();
        mc.setScreen(screen);
    }

    private static void startClock() {
        sceneStartNanos = System.nanoTime();
        enter(Phase.PLAYING);

        if (CineMedia.has(scene.voice)) {
            voice = new CineVoice(CineMedia.file(scene.voice));
            Minecraft.getInstance().getSoundManager().play(voice);
        }
        startMusic();
    }

    private static void stopVoice() {
        if (voice != null) {
            Minecraft.getInstance().getSoundManager().stop(voice);
        }
        voice = null;
    }

    private static void startMusic() {
        // musicStarted is set before the checks. A skipped score (zero volume, missing file) is
        // therefore not tried again on later scenes.
        if (musicStarted || musicSha.isEmpty()) return;
        musicStarted = true;
        if (musicVolume <= 0f) {
            // Muted by the volume: nothing to play.
            EvbenoCore.LOGGER.info("[EvbenoCore] Film music {} skipped, volume is zero", musicSha);
            return;
        }
        if (!CineMedia.has(musicSha)) {
            EvbenoCore.LOGGER.warn("[EvbenoCore] Film music {} skipped, file missing at {}", musicSha,
                    CineMedia.file(musicSha));
            return;
        }
        musicRetries = 0;
        musicConfirmed = false;
        // Every restart computes its position from this origin.
        musicOriginNanos = System.nanoTime();
        playMusic();
        // A size of -1 means the file could not be measured. It is only logged.
        long size = -1;
        try {
            size = java.nio.file.Files.size(CineMedia.file(musicSha));
        } catch (java.io.IOException ignored) {
        }
        EvbenoCore.LOGGER.info("[EvbenoCore] Film music {} started, volume {}, {} bytes",
                musicSha, musicVolume, size);
    }

    private static void playMusic() {
        Minecraft mc = Minecraft.getInstance();
        // Less than half a second in, the piece simply starts from the beginning.
        double at = (System.nanoTime() - musicOriginNanos) / 1_000_000_000.0;
        music = new CineMusic(CineMedia.file(musicSha), musicVolume, at < 0.5 ? 0.0 : at);
        musicPlayedMs = System.currentTimeMillis();
        musicLevel = mc.level;
        mc.getSoundManager().play(music);
    }

    /**
     * Restarts the music at the film's current position when the client level changed
     * since it was started.
     */
    private static void resumeMusicAfterWorldChange(Minecraft mc) {
        // No restart while the music fades out at the end, or when no level was recorded.
        if (music == null || music.fading() || musicLevel == null || mc.level == musicLevel) return;
        mc.getSoundManager().stop(music);
        musicRetries = 0;
        musicConfirmed = false;
        playMusic();
        EvbenoCore.LOGGER.info("[EvbenoCore] Film music {} resumed at {} s after a world change",
                musicSha, String.format(java.util.Locale.ROOT, "%.1f", (System.nanoTime() - musicOriginNanos) / 1_000_000_000.0));
    }

    /**
     * Checks, a second after each start, that the music is really playing, and starts it
     * again a few times if it is not.
     */
    private static void checkMusic(Minecraft mc) {
        if (music == null || musicConfirmed || music.isStopped() || music.fading()) return;
        // playMusic resets musicPlayedMs, so each start, first or repeated, gets its own full
        // second.
        if (System.currentTimeMillis() - musicPlayedMs < MUSIC_CHECK_MS) return;
        if (mc.getSoundManager().isActive(music)) {
            musicConfirmed = true;
            return;
        }
        // At most four starts in all (one plus three retries). Setting music to null also ends the
        // checks and the world-change restarts.
        if (musicRetries >= MUSIC_MAX_RETRIES) {
            EvbenoCore.LOGGER.warn("[EvbenoCore] Film music {} never started, gave up after {} tries",
                    musicSha, musicRetries + 1);
            music = null;
            return;
        }
        musicRetries++;
        EvbenoCore.LOGGER.warn("[EvbenoCore] Film music {} not playing, trying again ({}/{})",
                musicSha, musicRetries, MUSIC_MAX_RETRIES);
        mc.getSoundManager().stop(music);
        playMusic();
    }

    private static void stopMusic() {
        if (music != null) Minecraft.getInstance().getSoundManager().stop(music);
        music = null;
        musicLevel = null;
    }

    private static void tick(Minecraft mc) {
        if (phase == Phase.IDLE) return;
        // Without a level or a player no fuse is checked, but phaseStartMs keeps its value. A long
        // gap can therefore trip a fuse on the first tick after it.
        if (mc.level == null || mc.player == null) return;

        long waited = System.currentTimeMillis() - phaseStartMs;
        switch (phase) {
            case LOADING -> {
                if (waited > LOADING_SILENCE_MS) reset();
            }
            case WAITING -> {
                // The scene starts once its area is loaded, and the film gives up if it
                // never is.
                if (waited > 11000L) {
                    reset();
                } else if (loaded(mc, waited)) {
                    // The ack is sent once only: startClock moves the phase to PLAYING, so this
                    // branch does not run again. The payload is the scene index in decimal.
                    Net.toServer(new CineC2S("ack", String.valueOf(scene.index)));
                    startClock();
                }
            }
            case PLAYING -> {
                // The play fuse runs on the scene's own clock: a 12 s scene is reset 20 s after it
                // started (12 s plus the 8 s of silence) if no newer message has moved the phase
                // on.
                if (seconds() * 1000.0 > scene.seconds * 1000.0 + SCENE_SILENCE_MS) reset();
            }
            case CLOSING -> {
                // The close runs 800 + 700 = 1500 ms.
                if (waited > CLOSE_BLACK_MS + CLOSE_FADE_MS) close();
            }
            case TASK -> {
                tickTask(mc);
                if (waited > TASK_SILENCE_MS) reset();
            }
            default -> {
            }
        }
        // A reset in the switch leaves IDLE here. During a task the player uses their own screens
        // and sounds, so nothing below runs.
        if (phase == Phase.IDLE || phase == Phase.TASK) return;

        // The game's own music and the ambient sounds stay silent during the film.
        mc.getMusicManager().stopPlaying();
        mc.getSoundManager().stop(null, SoundSource.AMBIENT);
        resumeMusicAfterWorldChange(mc);
        checkMusic(mc);

        // Any closed screen is replaced by the film's own.
        if (mc.screen == null) showScreen();
        // The time of day and the weather are the film's.
        forceSky(mc.level);
    }

    /**
     * Whether the area of the scene's first camera pose is ready. Without its chunk the
     * scene starts anyway after a while; with it, once its section is compiled and the
     * rendering has caught up, or after a shorter cap.
     */
    private static boolean loaded(Minecraft mc, long waited) {
        // Nothing is checked in the first 300 ms, and there is never a start without a scene.
        if (scene == null || waited < WAIT_MIN_MS) return false;
        CinePath.Pose pose = CinePath.sample(scene.camera, 0.0);
        BlockPos pos = BlockPos.containing(pose.x(), pose.y(), pose.z());
        // Chunk coordinates come from an arithmetic shift, which floors: block x = -17 gives chunk
        // -2. Without that chunk, the scene still starts once 3000 ms have passed.
        if (!mc.level.hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) return waited >= WAIT_CAP_NO_CHUNK_MS;
        if (waited >= WAIT_CAP_MS) return true;
        return mc.levelRenderer.isSectionCompiled(pos) && mc.levelRenderer.hasRenderedAllSections();
    }

    /** The close phase has just ended: the screen leaves, and the task, if there is one,
     *  takes it over. */
    private static void close() {
        Minecraft mc = Minecraft.getInstance();
        if (task != null) {
            release(mc);
            // The task's weather is set after the release. The TASK phase skips forceSky, so that
            // weather is kept.
            forceWeather(mc.level, task.rain, task.thunder);
            enter(Phase.TASK);
            return;
        }
        // reset() clears the scene, which stops forceSky from overriding this weather.
        if (ending != null) forceWeather(mc.level, ending.rain, ending.thunder);
        reset();
    }

    private static void tickTask(Minecraft mc) {
        if (task == null || taskSent) return;
        Screen current = mc.screen;
        if (!taskOpened) {
            // First wait for the task's screen to be opened.
            if (current != null && matches(current, task.value)) taskOpened = true;
            return;
        }
        // taskdone goes out once, when no screen is open after the task's screen was seen.
        // taskSent also hides the hint.
        if (current == null) {
            taskSent = true;
            Net.toServer(new CineC2S("taskdone", ""));
        }
    }

    private static boolean matches(Screen current, String value) {
        return current.getClass().getSimpleName().toLowerCase(Locale.ROOT)
                .contains(value.toLowerCase(Locale.ROOT));
    }

    private static void release(Minecraft mc) {
        if (cameraBefore != null) {
            mc.options.setCameraType(cameraBefore);
            cameraBefore = null;
        }
        if (mc.screen instanceof CineScreen) {
            releasing = true;
            try {
                mc.setScreen(null);
            } finally {
                releasing = false;
            }
        }
    }

    /** Force-releases everything: the screen, the camera, the voice-over, the state. */
    public static void reset() {
        Minecraft mc = Minecraft.getInstance();
        // stoppedMs is set only when a film was on screen. The loading overlay stays hidden for 3
        // s after a film, but not after a task.
        if (phase != Phase.IDLE && phase != Phase.TASK) stoppedMs = System.currentTimeMillis();
        stopVoice();
        stopMusic();
        musicSha = "";
        musicStarted = false;
        CineActor.clear();
        phase = Phase.IDLE;
        release(mc);
        // The next showScreen builds a fresh screen.
        if (screen != null) screen.dispose();
        screen = null;
        scene = null;
        lastScene = null;
        task = null;
        ending = null;
    }

    // ------------------------------------------------------------------------
    // Read by the rendering and the GUI: they ask the state machine, they do not command it.
    // ------------------------------------------------------------------------

    /** Whether the HUD is hidden: during the whole film, except a task. */
    public static boolean hidesHud() {
        return phase != Phase.IDLE && phase != Phase.TASK;
    }

    /** Whether the camera follows the film's path instead of the player. */
    public static boolean overriding() {
        // The camera is also taken while waiting, held on the path's pose at t = 0.
        return (phase == Phase.WAITING || phase == Phase.PLAYING) && scene != null;
    }

    /**
     * The pose to fly at, for the current phase.
     *
     * <p>When the path is guarded, the view is pulled in toward the target onto the free
     * distance, and it reaches back outward at a fixed rate only, never faster.
     */
    public static CinePath.Pose pose() {
        Minecraft mc = Minecraft.getInstance();
        // The sky is forced on every pose request as well as on every tick.
        forceSky(mc.level);
        double t = phase == Phase.PLAYING ? seconds() : 0.0;
        CinePath.Pose wanted = CinePath.sample(scene.camera, t);
        // With no level, or an unguarded pose, the raw pose is used. Clearing reachScene makes the
        // next guarded sample start straight at the free distance.
        if (mc.level == null || !CinePath.guarded(mc.level, scene.camera, wanted)) {
            reachScene = null;
            return wanted;
        }

        double[] target = CinePath.target(scene.camera, t);
        double free = CinePath.reach(mc.level, target, wanted);
        long now = System.nanoTime();
        // Pulling in is immediate, and so is the first sample of a new scene. Only growth back
        // outward is rate limited.
        if (reachScene != scene || free <= reachShown) {
            reachShown = free;
        } else {
            // The step scales with the time since the previous call. At 5 per second, a 50 ms
            // frame lets the distance grow by 0.25.
            double step = (now - reachNanos) / 1_000_000_000.0 * REACH_OUT_PER_SECOND;
            reachShown = Math.min(free, reachShown + step);
        }
        reachScene = scene;
        reachNanos = now;
        return CinePath.toward(target, wanted, reachShown);
    }

    /** Whether this screen must not replace the film's: closing it, or the level loading
     *  screens, while the film is shown. */
    public static boolean blocksScreen(@Nullable Screen next) {
        // releasing lets release() close the film's own screen.
        if (phase == Phase.IDLE || phase == Phase.TASK || releasing) return false;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || !(mc.screen instanceof CineScreen)) return false;
        // Only closing and the level loading screens are held back. Any other screen may open.
        return next == null || next instanceof ReceivingLevelScreen || next instanceof ProgressScreen;
    }

    /** Whether the loading overlay must stay off: while the film owns the screen, and for
     *  a moment after. */
    public static boolean hidesLoading() {
        if (phase != Phase.IDLE && phase != Phase.TASK) return true;
        // stoppedMs starts at 0, so this is false before any film.
        return System.currentTimeMillis() - stoppedMs < LOADING_BLACK_AFTER_MS;
    }

    /** Holds the scene's time of day and a clear sky. */
    private static void forceSky(@Nullable ClientLevel level) {
        if (level == null || scene == null) return;
        level.setDayTime(scene.time);
        forceWeather(level, 0f, 0f);
    }

    private static void forceWeather(@Nullable ClientLevel level, float rain, float thunder) {
        if (level == null) return;
        level.setRainLevel(rain);
        level.setThunderLevel(thunder);
    }

    /** The elapsed time of the scene, which is also the value of the trajectory. */
    public static double seconds() {
        return phase == Phase.PLAYING ? (System.nanoTime() - sceneStartNanos) / 1_000_000_000.0 : 0.0;
    }

    /** The current scene, while it waits or plays. */
    @Nullable
    public static CineWire.Scene scene() {
        return phase == Phase.WAITING || phase == Phase.PLAYING ? scene : null;
    }

    /** Whether the film's media are still loading. */
    public static boolean loading() {
        return phase == Phase.LOADING;
    }

    /** The scene that was played just before the current one. */
    @Nullable
    public static CineWire.Scene lastScene() {
        return lastScene;
    }

    public static String title() {
        return title;
    }

    public static boolean closing() {
        return phase == Phase.CLOSING;
    }

    /** How much of the closing has run, from 0 to 1. */
    public static float closeProgress() {
        // At 750 ms of 1500 this gives 0.5.
        return Motion.clamp01((System.currentTimeMillis() - phaseStartMs) / (float) (CLOSE_BLACK_MS + CLOSE_FADE_MS));
    }

    /**
     * The opacity of the black, between 0 (visible picture) and 1 (opaque).
     *
     * <p>While playing, the stronger of the fade-in and the fade-out of the scene.
     */
    public static float black() {
        return switch (phase) {
            case PLAYING -> {
                float t = (float) seconds();
                float in = scene.fadeIn ? 1f - t / FADE_IN_SECONDS : 0f;
                // The fade-out ramps over the last FADE_OUT_SECONDS. For a 10 s scene at t = 9.75
                // it gives (9.75 - 9.5) / 0.5 = 0.5. The fade-in gives 1 - 0.3 / 0.6 = 0.5 at t =
                // 0.3. Taking the larger keeps a short scene dark where the two ramps overlap.
                float out = scene.fadeOut ? (t - ((float) scene.seconds - FADE_OUT_SECONDS)) / FADE_OUT_SECONDS : 0f;
                yield Motion.clamp01(Math.max(in, out));
            }
            case CLOSING -> {
                long gone = System.currentTimeMillis() - phaseStartMs;
                // The first 800 ms give a negative ratio, clamped to 0, so the black is fully
                // opaque. At 1150 ms it is 1 - 350 / 700 = 0.5, and at 1500 ms it reaches 0.
                yield 1f - Motion.clamp01((gone - CLOSE_BLACK_MS) / (float) CLOSE_FADE_MS);
            }
            default -> 1f;
        };
    }

    /** The hint text of the current task, rendered by the HUD. */
    @Nullable
    public static String hint() {
        return phase == Phase.TASK && task != null && !taskSent ? task.hint : null;
    }

    /** Asks the server to skip. */
    public static void skip() {
        Net.toServer(new CineC2S("skip", ""));
    }

    /** Asks the server to end the film. */
    public static void quit() {
        Net.toServer(new CineC2S("quit", ""));
    }
}
