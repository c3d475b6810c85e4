/*
 * Plays a scripted camera sequence for one player at a time. begin opens an in-memory session and
 * sends the client a list of the scenario's media, and tick then streams the requested media in
 * slices. When the client reports ready, or the preload times out, capture saves the player's
 * place, mode and flight flags under a persisted tag and makes the player a spectator. Each scene
 * then moves the player along a resolved camera path, while task scenes briefly hand control back.
 * Phases advance through client messages in onClient and through timers in tick, and end restores
 * the saved state, marks the film seen unless it was abandoned, and sends a closing message. The
 * saved tag survives a disconnect, so onEntry can restore the player and a newcomer can resume at
 * the recorded scene; SESSIONS, AWAITING_RULES and RESTORING are static state keyed by player
 * UUID.
 */
package fr.evbeno.core.cine;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.SpawnConfigFile;
import fr.evbeno.core.network.CineChunkS2C;
import fr.evbeno.core.network.CineS2C;
import fr.evbeno.core.network.Net;
import fr.evbeno.core.platform.EntityData;
import fr.evbeno.core.server.FunnelTrace;
import fr.evbeno.core.server.MenuService;
import fr.evbeno.core.server.OnboardingService;
import fr.evbeno.core.server.SpawnService;
import fr.evbeno.core.server.TeleportService;
import fr.evbeno.core.util.Da;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Déroule les cinématiques : met un joueur en spectateur, le fait suivre la
 * caméra de chaque scène et envoie au client les médias du scénario.
 *
 * Les sessions vivent en mémoire ; seul le retour du joueur est persisté dans
 * ses données, et onEntry le rend à la connexion suivante.
 */
public final class CineService {

    /** Clé NBT du retour, dans les données persistées du joueur. */
    private static final String KEY_BACK = "evbeno_film_back";
    /** Clé NBT du drapeau « film vu ». */
    private static final String KEY_DONE = "evbeno_film_done";

    /**
     * 400 ticks is 20 seconds at 20 ticks per second. After that, tick calls launch whether or not
     * the client has sent "ready", and pump stops because it only runs in PRELOAD.
     */
    private static final int PRELOAD_TIMEOUT_TICKS = 400;
    /**
     * 100 ticks (5 seconds) is how long a faded-in scene waits for the client's "ack" before tick
     * starts it anyway.
     */
    private static final int ACK_TIMEOUT_TICKS = 100;

    /** Recadrage caméra : 2 Hz, ~1 s d'avance sur le tracé. */
    private static final int RAIL_PERIOD_TICKS = 10;
    /**
     * rail adds this lead to the scene's elapsed seconds, so at phaseTicks 20 it samples the path
     * at 2.0 seconds.
     */
    private static final double RAIL_LEAD_SECONDS = 1.0;
    /** Sous 4 blocs d'écart, pas de recadrage. */
    private static final double RAIL_MIN_MOVE_SQR = 16.0;
    /** Marge ajoutée après la voix dans la durée d'une scène. */
    private static final double VOICE_TAIL_SECONDS = 0.6;

    /** Taille d'une tranche de média envoyée au client. */
    private static final int SLICE_BYTES = 24 * 1024;
    /**
     * pump sends at most 2 slices of 24 KiB per tick, which is 48 KiB per tick. A 100 KiB file
     * needs 5 slices and so spans 3 ticks.
     */
    private static final int SLICES_PER_TICK = 2;
    /**
     * highestOnRing samples the ground at this many evenly spaced points, one every 45 degrees
     * around the orbit.
     */
    private static final int SURFACE_SAMPLES = 8;

    /**
     * PRELOAD offers and streams the media. WAIT_ACK holds a faded-in scene until the client acks
     * its index. PLAY runs the camera for session.seconds. TASK gives the player back control
     * until the task is reported done or times out.
     */
    private enum Phase {PRELOAD, WAIT_ACK, PLAY, TASK}

    /**
     * FINISHED and SKIPPED both set the seen flag and can run rewards. ABANDONED does neither.
     */
    public enum Outcome {FINISHED, SKIPPED, ABANDONED}

    /**
     * Per-player playback state. begin creates it; end, onLogout, or tick (when the player is no
     * longer online) removes it.
     */
    private static final class Session {
        final UUID id;
        final CineScenario scenario;
        final boolean newcomer;
        /**
         * Set to true when the player had not seen the film at begin. It gates the FunnelTrace
         * marks, the reward commands and the onboarding event, so a replay after completion counts
         * for nothing.
         */
        final boolean counted;
        /**
         * When true, a client "seen" message during PRELOAD ends the session at once as FINISHED.
         */
        final boolean honourSeen;
        /** Médias du scénario par sha1 : seuls eux peuvent être demandés. */
        final Map<String, CineStore.Media> manifest = new LinkedHashMap<>();
        /** Médias encore à envoyer ; sentOffset est l'offset de la prochaine tranche de la tête. */
        final Deque<String> outgoing = new ArrayDeque<>();
        int sentOffset;

        Phase phase = Phase.PRELOAD;
        /**
         * Ticks since the current phase began. tick increments it before checking the phase, and
         * play, enterScene and enterTask reset it to zero.
         */
        int phaseTicks;
        /**
         * Position of the current scene in scenario.scenes. begin clamps it into range.
         */
        int index;
        /**
         * Set once capture has stored the return tag. end only restores the player when this is
         * true, so a session that ends during PRELOAD leaves the player's mode and position alone.
         */
        boolean captured;
        /**
         * Duration of the current scene. PLAY advances once phaseTicks reaches seconds * 20, and a
         * following hold scene adds this value to the copied camera offset.
         */
        double seconds;
        /** Secondes écoulées avant la scène courante. */
        double elapsed;
        /** Durée totale de la séquence, calculée au lancement. */
        double total;
        /**
         * Camera path of the current scene. rail reuses it, and the next scene reuses it when that
         * scene's camera is hold.
         */
        CineWire.Cam cam;
        /**
         * World the camera path plays in. It stays null until a non-hold scene resolves a camera.
         */
        ServerLevel level;
        /** Scène jouée seule ; null pour le film complet. */
        String only;

        Session(UUID id, CineScenario scenario, boolean newcomer, boolean counted, boolean honourSeen) {
            this.id = id;
            this.scenario = scenario;
            this.newcomer = newcomer;
            this.counted = counted;
            this.honourSeen = honourSeen;
        }
    }

    /**
     * One session per player UUID. Every public entry point looks the player up here.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    /**
     * Newcomers whose film is deferred until they accept the rules. onRulesAccepted, begin and
     * onLogout clear entries.
     */
    private static final Set<UUID> AWAITING_RULES = new HashSet<>();
    /** Joueurs en cours de restauration : leur changement de mode est voulu. */
    private static final Set<UUID> RESTORING = new HashSet<>();

    /** Suppose le canal client présent même quand Net.canSend le refuse. */
    public static boolean assumeClient = false;

    private CineService() {}

    /**
     * Pairs a resolved camera path with the world it must play in.
     */
    public record Resolved(CineWire.Cam cam, ServerLevel level) {}

    /**
     * Also true while give or end's spawn placement runs, so callers see the player as busy during
     * restoration too.
     */
    public static boolean playing(ServerPlayer player) {
        return SESSIONS.containsKey(player.getUUID()) || RESTORING.contains(player.getUUID());
    }

    /** Film déjà vu (terminé ou passé). */
    public static boolean done(ServerPlayer player) {
        // A missing key reads as false, so a player who has never finished or skipped counts as
        // not done.
        return persisted(player).getBoolean(KEY_DONE);
    }

    public static int sessions() {
        return SESSIONS.size();
    }

    /**
     * For example, index 2 in a seven-scene scenario with the camera running gives "PLAY scene
     * 3/7"; with no session it returns "aucun".
     */
    public static String describe(ServerPlayer player) {
        Session s = SESSIONS.get(player.getUUID());
        if (s == null) return "aucun";
        return s.phase + " scene " + (s.index + 1) + "/" + s.scenario.scenes.size();
    }

    /** Un retour est en attente, ou le film se joue à la première connexion. */
    public static boolean wantsEntry(ServerPlayer player) {
        // A pending return tag counts even when the film is disabled, because onEntry must still
        // restore the player.
        return persisted(player).contains(KEY_BACK)
                || (CineStore.scenario().enabled && CineStore.scenario().onFirstJoin);
    }

    /**
     * Appelé à l'entrée du joueur : rend un retour en attente, ou lance le film
     * pour un nouveau venu.
     * @return vrai si un retour a été rendu ou si le film a été lancé
     */
    public static boolean onEntry(ServerPlayer player, boolean newcomer) {
        // data is the player's persisted compound; every change to it is written back through
        // save.
        CompoundTag data = persisted(player);
        CineScenario scenario = CineStore.scenario();

        // The return tag is removed and saved before give runs, so it is consumed once and is not
        // restored again at the next login.
        if (data.contains(KEY_BACK)) {
            CompoundTag back = data.getCompound(KEY_BACK);
            data.remove(KEY_BACK);
            save(player, data);
            give(player, back, true);
            // Un nouveau venu parti en plein film reprend à la scène notée.
            if (back.getBoolean("newcomer") && scenario.enabled && !done(player)) {
                // Resumes the film from the saved scene with honourSeen off. begin only captures a
                // fresh return tag later, at launch.
                return start(player, true, false, back.getInt("scene"));
            }
            return true;
        }
        // A fresh start needs a newcomer, an enabled film that plays on first join, and the film
        // not yet done. If the rules are still pending, the player is queued and false is
        // returned.
        if (newcomer && scenario.enabled && scenario.onFirstJoin && !done(player)) {
            if (MenuService.needsRules(player)) {
                AWAITING_RULES.add(player.getUUID());
                return false;
            }
            return start(player, true, true, 0);
        }
        return false;
    }

    /** Règles acceptées : lance le film mis en attente. */
    public static void onRulesAccepted(ServerPlayer player) {
        // remove returns true only when the player was queued, so a second acceptance starts
        // nothing.
        if (AWAITING_RULES.remove(player.getUUID())) {
            start(player, true, true, 0);
        }
    }

    /**
     * Refused while a session or restoration is running, or during combat. A replay is neither a
     * newcomer run nor honours "seen", so the client cannot cut it short in PRELOAD.
     */
    public static boolean replay(ServerPlayer player) {
        if (playing(player)) {
            player.sendSystemMessage(Da.info("§7Tu y es déjà."));
            return false;
        }
        // A positive value is the number of combat seconds left, and the message quotes it.
        long combat = TeleportService.combatLeftSeconds(player);
        if (combat > 0) {
            player.sendSystemMessage(Da.info("§cTu es en combat. Réessaie dans §f" + combat + "s§c."));
            return false;
        }
        return start(player, false, false, 0);
    }

    /**
     * Plays the full film from scene from; begin clamps from into range.
     */
    public static boolean start(ServerPlayer player, boolean newcomer, boolean honourSeen, int from) {
        return begin(player, newcomer, honourSeen, from, null);
    }

    /** Joue une scène isolée. */
    public static boolean startScene(ServerPlayer player, String sceneId) {
        // Uses the first scene whose id matches. Setting only makes advance end the session after
        // that single scene. Returns false when no scene matches.
        CineScenario scenario = CineStore.scenario();
        for (int i = 0; i < scenario.scenes.size(); i++) {
            if (scenario.scenes.get(i).id.equals(sceneId)) {
                return begin(player, false, false, i, sceneId);
            }
        }
        return false;
    }

    /**
     * Returns false without side effects when refused. Otherwise it registers the session and
     * sends the preload, but does not move the player yet.
     */
    private static boolean begin(ServerPlayer player, boolean newcomer, boolean honourSeen, int from, String only) {
        CineScenario scenario = CineStore.scenario();
        // A running session or restoration blocks a second start, as does an empty scenario.
        if (scenario.scenes.isEmpty() || playing(player)) return false;
        // Sans canal, on ne bouge pas le joueur pour rien.
        if (!assumeClient && !Net.canSend(player)) return false;

        // counted is fixed here from the seen flag, so finishing a replay does not count again.
        Session session = new Session(player.getUUID(), scenario, newcomer, !done(player), honourSeen);
        // Clamps the start scene into range: from 9 with 5 scenes gives 4, and from -2 gives 0.
        session.index = Math.max(0, Math.min(from, scenario.scenes.size() - 1));
        session.only = only;
        // The manifest covers every scene, even for a single-scene session. Keys are sha1 hashes,
        // so media shared by several scenes are listed once, and the LinkedHashMap keeps the order
        // of first use for the preload list.
        for (CineScenario.Scene scene : scenario.scenes) {
            CineStore.Media voice = CineStore.voice(scene.voice);
            if (voice != null) session.manifest.put(voice.sha1(), voice);
            if (scene.overlay != null) {
                CineStore.Media image = CineStore.image(scene.overlay.image);
                if (image != null) session.manifest.put(image.sha1(), image);
            }
        }
        CineStore.Media music = CineStore.music();
        if (music != null) session.manifest.put(music.sha1(), music);
        // total sums every scene even when only is set. Task scenes add 0.
        for (CineScenario.Scene scene : scenario.scenes) {
            session.total += duration(scene);
        }
        // The session is registered before the preload goes out, so the client's "need" and
        // "ready" replies find it.
        SESSIONS.put(session.id, session);
        AWAITING_RULES.remove(session.id);

        // Lists each media item by sha1 and byte size; the client then asks for missing items with
        // "need".
        CineWire.Preload preload = new CineWire.Preload();
        preload.scenario = scenario.id;
        preload.title = scenario.title;
        preload.honourSeen = honourSeen;
        for (CineStore.Media media : session.manifest.values()) {
            CineWire.Media entry = new CineWire.Media();
            entry.sha1 = media.sha1();
            entry.size = media.bytes().length;
            preload.media.add(entry);
        }
        if (music != null) {
            preload.music = music.sha1();
            // Volume is clamped to 0..1, so 1.5 becomes 1.0 and -0.2 becomes 0.
            preload.musicVolume = Math.max(0f, Math.min(1f, scenario.musicVolume));
        }
        Net.toClient(player, new CineS2C("preload", CineWire.GSON.toJson(preload)));
        return true;
    }

    /** Durée d'une scène en secondes (les scènes-tâche n'ont pas de durée propre). */
    static double duration(CineScenario.Scene scene) {
        // Task scenes count as zero, so they add nothing to elapsed or total.
        if (scene.task != null) return 0;
        CineStore.Media voice = CineStore.voice(scene.voice);
        double spoken = voice == null ? 0 : voice.seconds() + VOICE_TAIL_SECONDS;
        // Worked example: scene.seconds 3 with a 4.2 s voice gives 4.8 s. A scene with 0 seconds
        // and no voice gets the 0.5 s floor.
        return Math.max(Math.max(0.5, scene.seconds), spoken);
    }

    /**
     * Messages from a player without a session are ignored. Each operation also checks the phase,
     * so late or repeated messages have no effect.
     */
    public static void onClient(ServerPlayer player, String op, String value) {
        Session session = SESSIONS.get(player.getUUID());
        if (session == null) return;

        switch (op) {
            case "need" -> {
                if (session.phase != Phase.PRELOAD) return;
                // value is a comma-separated list of sha1 hashes. Unknown hashes and ones already
                // queued are dropped, but a hash that was already fully sent is queued again,
                // because it has left outgoing.
                for (String sha : value.split(",")) {
                    // Seuls les médias du scénario sont envoyés.
                    if (session.manifest.containsKey(sha) && !session.outgoing.contains(sha)) {
                        session.outgoing.add(sha);
                    }
                }
            }
            case "ready" -> {
                // Only acts in PRELOAD, so a repeated "ready" cannot relaunch the film.
                if (session.phase == Phase.PRELOAD) launch(player, session);
            }
            case "seen" -> {
                if (session.phase == Phase.PRELOAD && session.honourSeen) {
                    // Ends before capture: nothing is restored, but the seen flag is set and, if
                    // counted, rewards run.
                    end(player, session, Outcome.FINISHED);
                }
            }
            case "ack" -> {
                // The ack must equal the current index as text, for example "3" for index 3, so an
                // ack meant for an earlier scene cannot start this one.
                if (session.phase == Phase.WAIT_ACK && String.valueOf(session.index).equals(value)) {
                    play(session);
                }
            }
            case "skip" -> skipChapter(player);
            case "quit" -> skipAll(player);
            // Le client juge la tâche ; accepté seulement en phase TASK.
            case "taskdone" -> {
                // The client's verdict ends the task only in TASK, moving on to the next scene.
                if (session.phase == Phase.TASK) advance(player, session, session.index + 1);
            }
            default -> {}
        }
    }

    /** Passe à la première scène du chapitre suivant. */
    public static boolean skipChapter(ServerPlayer player) {
        // Returns false without a session. During PRELOAD it also returns false, because no scene
        // is playing yet.
        Session session = SESSIONS.get(player.getUUID());
        if (session == null || session.phase == Phase.PRELOAD) return false;
        if (session.counted) FunnelTrace.mark(player, "tuto_film_skip_chapter");
        List<CineScenario.Scene> scenes = session.scenario.scenes;
        // Skips every following scene in the same chapter. With chapters A, A, B at index 0, next
        // becomes 2.
        String chapter = scenes.get(session.index).chapter;
        int next = session.index + 1;
        while (next < scenes.size() && chapter.equals(scenes.get(next).chapter)) next++;
        // When next passes the last scene, advance ends the film as FINISHED.
        advance(player, session, next);
        return true;
    }

    /**
     * Allowed in any phase, including PRELOAD. The session ends as SKIPPED, which still sets the
     * seen flag.
     */
    public static boolean skipAll(ServerPlayer player) {
        Session session = SESSIONS.get(player.getUUID());
        if (session == null) return false;
        end(player, session, Outcome.SKIPPED);
        return true;
    }

    /** Termine le film sans le compter comme vu. */
    public static boolean abandon(ServerPlayer player) {
        Session session = SESSIONS.get(player.getUUID());
        if (session == null) return false;
        end(player, session, Outcome.ABANDONED);
        return true;
    }

    /** Oublie la session en mémoire ; le retour persisté reste pour onEntry. */
    public static void onLogout(ServerPlayer player) {
        // Only in-memory state is dropped. The persisted return tag and scene index stay, and
        // onEntry acts on them at the next login.
        SESSIONS.remove(player.getUUID());
        AWAITING_RULES.remove(player.getUUID());
    }

    /**
     * Advances every session by one tick and applies the phase timers.
     */
    public static void tick(MinecraftServer server) {
        if (SESSIONS.isEmpty()) return;
        // Iterates over a copy because launch, advance and end can remove sessions from SESSIONS
        // during the loop.
        for (Session session : new ArrayList<>(SESSIONS.values())) {
            ServerPlayer player = server.getPlayerList().getPlayer(session.id);
            // For an offline player the session is dropped without any restoration; the persisted
            // return tag is left for onEntry.
            if (player == null) {
                SESSIONS.remove(session.id);
                continue;
            }
            session.phaseTicks++;
            switch (session.phase) {
                case PRELOAD -> {
                    pump(player, session);
                    // Pumps media every tick and launches anyway once PRELOAD_TIMEOUT_TICKS is
                    // reached.
                    if (session.phaseTicks >= PRELOAD_TIMEOUT_TICKS) launch(player, session);
                }
                case WAIT_ACK -> {
                    if (session.phaseTicks >= ACK_TIMEOUT_TICKS) play(session);
                }
                case PLAY -> {
                    // Reframes every 10 ticks. phaseTicks is already 1 on the first pass after a
                    // reset, so the first reframe is at tick 10.
                    if (session.phaseTicks % RAIL_PERIOD_TICKS == 0) rail(player, session);
                    // A 4.8-second scene advances after 96 ticks.
                    if (session.phaseTicks >= session.seconds * 20) {
                        advance(player, session, session.index + 1);
                    }
                }
                case TASK -> {
                    CineScenario.Task task = session.scenario.scenes.get(session.index).task;
                    // A task waits at least 5 seconds: maxSeconds 0 gives 100 ticks, and
                    // maxSeconds 30 gives 600.
                    if (session.phaseTicks >= Math.max(5, task.maxSeconds) * 20) {
                        advance(player, session, session.index + 1);
                    }
                }
            }
        }
    }

    /**
     * Sends up to SLICES_PER_TICK slices from the head of outgoing. Each chunk carries the sha1,
     * its offset and the full length, and several media can finish within one tick.
     */
    private static void pump(ServerPlayer player, Session session) {
        for (int i = 0; i < SLICES_PER_TICK && !session.outgoing.isEmpty(); i++) {
            String sha = session.outgoing.peek();
            byte[] bytes = session.manifest.get(sha).bytes();
            // A 60000-byte file goes out as 0–24576, 24576–49152 and 49152–60000. The third slice
            // finishes the file, so the head is polled and sentOffset returns to 0.
            int to = Math.min(bytes.length, session.sentOffset + SLICE_BYTES);
            Net.toClient(player, new CineChunkS2C(sha, session.sentOffset, bytes.length,
                    Arrays.copyOfRange(bytes, session.sentOffset, to)));
            if (to >= bytes.length) {
                session.outgoing.poll();
                session.sentOffset = 0;
            } else {
                session.sentOffset = to;
            }
        }
    }

    /**
     * capture returns early if the player is already captured, and enterScene then sends the
     * current scene.
     */
    private static void launch(ServerPlayer player, Session session) {
        capture(player, session);
        if (session.counted) FunnelTrace.mark(player, "tuto_film_start");
        enterScene(player, session);
    }

    /**
     * Starts the camera clock of the current scene from zero.
     */
    private static void play(Session session) {
        session.phase = Phase.PLAY;
        session.phaseTicks = 0;
    }

    /**
     * A single-scene session ends after its scene whatever index is passed. Past the last scene,
     * the film ends as FINISHED.
     */
    private static void advance(ServerPlayer player, Session session, int index) {
        if (session.only != null || index >= session.scenario.scenes.size()) {
            end(player, session, Outcome.FINISHED);
            return;
        }
        session.index = index;
        enterScene(player, session);
    }

    /**
     * Sends one scene to the client and positions the player. Task scenes and scenes with no
     * usable camera branch off early.
     */
    private static void enterScene(ServerPlayer player, Session session) {
        CineScenario.Scene scene = session.scenario.scenes.get(session.index);
        // Stores the scene index in the return tag so a reconnect resumes here. It does nothing
        // when there is no return tag.
        persistSceneIndex(player, session);
        session.elapsed = 0;
        // elapsed is rebuilt from earlier scenes: with durations 3, 0 (a task) and 4.8, scene 2
        // starts at 3.0.
        for (int i = 0; i < session.index; i++) {
            session.elapsed += duration(session.scenario.scenes.get(i));
        }
        if (session.counted) FunnelTrace.mark(player, "tuto_scene_" + scene.id);

        if (scene.task != null) {
            enterTask(player, session, scene);
            return;
        }

        double seconds = duration(scene);
        // `hold` reprend la caméra de la scène précédente là où elle s'est arrêtée.
        boolean hold = "hold".equals(scene.camera.type) && session.cam != null && session.level != null;
        // True when the player is not a spectator, for example after a task scene gave the
        // player's mode back.
        boolean returning = player.gameMode.getGameModeForPlayer() != GameType.SPECTATOR;
        ServerLevel before = session.level;
        CineWire.Cam cam;
        if (hold) {
            // The GSON round trip copies the camera so the offset change does not alter the
            // previous scene's camera. Adding the previous scene's seconds continues the path
            // where it stopped.
            cam = CineWire.GSON.fromJson(CineWire.GSON.toJson(session.cam), CineWire.Cam.class);
            cam.offset = cam.offset + session.seconds;
        } else {
            Resolved resolved = resolve(player.server, session.scenario, scene, seconds);
            // A scene without a usable camera is logged and skipped. advance then enters the next
            // scene, and repeats this through consecutive bad scenes until one resolves or the
            // film ends.
            if (resolved == null) {
                EvbenoCore.LOGGER.warn("[EvbenoCore] Film : scene {} sans camera utilisable, passee.", scene.id);
                advance(player, session, session.index + 1);
                return;
            }
            cam = resolved.cam();
            session.level = resolved.level();
        }
        session.cam = cam;
        session.seconds = seconds;

        // A player coming back from a task is made spectator again before being teleported.
        if (returning) player.setGameMode(GameType.SPECTATOR);
        // Le joueur n'est replacé que si la caméra change, ou s'il revient d'un autre mode.
        boolean moved = !hold || returning || before != session.level;
        // Fondu d'entrée si la scène le demande, change de monde ou reprend après un autre mode.
        boolean fadeIn = moved && (scene.fade || before != session.level || returning);
        // The player is placed at the path's starting pose (time 0). rail then keeps the player
        // near the path.
        if (moved) {
            CinePath.Pose pose = CinePath.sample(cam, 0);
            player.teleportTo(session.level, pose.x(), pose.y(), pose.z(), pose.yaw(), pose.pitch());
        }
        // Setup commands run after placement, through run with permission level 4.
        for (String command : scene.setup) run(player, command);

        CineWire.Scene msg = new CineWire.Scene();
        msg.id = scene.id;
        msg.index = session.index;
        msg.count = session.scenario.scenes.size();
        msg.chapter = scene.chapter;
        msg.chapterStart = session.index == 0
                || !session.scenario.scenes.get(session.index - 1).chapter.equals(scene.chapter);
        msg.overlay = scene.overlay;
        msg.sub = scene.sub;
        CineStore.Media voice = CineStore.voice(scene.voice);
        msg.voice = voice == null ? "" : voice.sha1();
        msg.seconds = seconds;
        msg.elapsed = session.elapsed;
        msg.total = session.total;
        msg.fadeIn = fadeIn;
        // fadeOut comes from closesOnBlack, and fadeIn decides below whether the scene waits for
        // an ack.
        msg.fadeOut = closesOnBlack(session);
        // Scene time overrides the scenario's default time.
        msg.time = scene.time != null ? scene.time : session.scenario.time;
        msg.camera = cam;
        msg.actor = actor(session.scenario, scene, session.level);
        // imageSha is an empty string when the overlay image is not found.
        if (msg.overlay != null && msg.overlay.image != null && !msg.overlay.image.isEmpty()) {
            CineStore.Media image = CineStore.image(msg.overlay.image);
            msg.overlay.imageSha = image == null ? "" : image.sha1();
        }

        // The phase is set after sending: WAIT_ACK when fading in, otherwise PLAY straight away.
        Net.toClient(player, new CineS2C("scene", CineWire.GSON.toJson(msg)));
        // Avec un fondu d'entrée, la scène attend l'ack du client avant de se jouer.
        session.phase = fadeIn ? Phase.WAIT_ACK : Phase.PLAY;
        session.phaseTicks = 0;
    }

    /** Fondu de sortie sur la dernière scène, ou si la suivante est une tâche ou ouvre sur un fondu. */
    private static boolean closesOnBlack(Session session) {
        // Also true for a single-scene session or the last scene. Otherwise it fades out when the
        // next scene is a task or fades in itself.
        List<CineScenario.Scene> scenes = session.scenario.scenes;
        if (session.only != null || session.index + 1 >= scenes.size()) return true;
        CineScenario.Scene next = scenes.get(session.index + 1);
        return next.task != null || next.fade;
    }

    /** Recadre le joueur sur la caméra, avec un peu d'avance sur le tracé. */
    private static void rail(ServerPlayer player, Session session) {
        // Without a camera or world there is nothing to follow.
        if (session.cam == null || session.level == null) return;
        // Samples one second ahead: at phaseTicks 40 that is 3.0 seconds into the path.
        CinePath.Pose pose = CinePath.sample(session.cam, session.phaseTicks / 20.0 + RAIL_LEAD_SECONDS);
        // Within 4 blocks in the same world nothing happens. A different world always teleports.
        if (player.serverLevel() == session.level && player.distanceToSqr(pose.x(), pose.y(), pose.z()) < RAIL_MIN_MOVE_SQR) return;
        player.teleportTo(session.level, pose.x(), pose.y(), pose.z(), pose.yaw(), pose.pitch());
        // Met à jour le suivi des chunks autour de la nouvelle position.
        session.level.getChunkSource().move(player);
    }

    /**
     * Gives the player back the saved mode and flight flags for the task, but not the spectator
     * view.
     */
    private static void enterTask(ServerPlayer player, Session session, CineScenario.Scene scene) {
        CompoundTag back = persisted(player).getCompound(KEY_BACK);
        // Scène-tâche : le joueur retrouve son mode, placé à l'ancre ou à sa place d'origine.
        CineScenario.Anchor anchor = session.scenario.anchors.get(scene.task.anchor);
        // The task's anchor decides the placement: an anchor with a known world is teleported to;
        // otherwise the player's original position is used.
        ServerLevel level = anchor == null ? null : level(player.server, anchor.dimension);
        // Restores the original position only when no anchor world was found.
        give(player, back, level == null);
        if (level != null) {
            player.teleportTo(level, anchor.x, anchor.y, anchor.z, anchor.yaw, anchor.pitch);
        }
        for (String command : scene.setup) run(player, command);

        CineWire.Task msg = new CineWire.Task();
        msg.trigger = scene.task.trigger;
        msg.value = scene.task.value;
        msg.hint = scene.task.hint;
        // Sends the rain and thunder levels of the player's current world along with the task.
        msg.rain = player.serverLevel().getRainLevel(1f);
        msg.thunder = player.serverLevel().getThunderLevel(1f);
        Net.toClient(player, new CineS2C("task", CineWire.GSON.toJson(msg)));
        session.phase = Phase.TASK;
        session.phaseTicks = 0;
    }

    /**
     * Restores the player if captured, records the outcome, and may place a newcomer at spawn
     * before sending the end message.
     */
    private static void end(ServerPlayer player, Session session, Outcome outcome) {
        CompoundTag data = persisted(player);
        // Only ABANDONED leaves the seen flag unset.
        boolean counts = outcome != Outcome.ABANDONED;
        // Restores the player only when captured, then drops the return tag so onEntry will not
        // restore again.
        if (session.captured) {
            give(player, data.getCompound(KEY_BACK), true);
            data.remove(KEY_BACK);
        }
        if (counts) data.putBoolean(KEY_DONE, true);
        // Saved before the session is removed and before spawn placement runs.
        save(player, data);
        SESSIONS.remove(session.id);

        SpawnConfigFile spawn = ConfigManager.spawn();
        // A newcomer is moved to spawn after the tutorial when the spawn config asks for it.
        if (session.newcomer && spawn.enabled && spawn.afterTutorial) {
            // Le placement au spawn compte comme une restauration.
            RESTORING.add(session.id);
            try {
                // finally clears RESTORING even if placement throws.
                SpawnService.place(player);
            } finally {
                RESTORING.remove(session.id);
            }
        }

        CineWire.End msg = new CineWire.End();
        msg.scenario = session.scenario.id;
        msg.seen = counts;
        // Météo du monde où le joueur termine.
        msg.rain = player.serverLevel().getRainLevel(1f);
        msg.thunder = player.serverLevel().getThunderLevel(1f);
        Net.toClient(player, new CineS2C("end", CineWire.GSON.toJson(msg)));

        // The switch covers all three outcomes, one trace mark each.
        if (session.counted) FunnelTrace.mark(player, switch (outcome) {
            case FINISHED -> "tuto_film_finish";
            case SKIPPED -> "tuto_film_skip";
            case ABANDONED -> "tuto_film_abandon";
        });
        // Rewards and the onboarding event need both a counting outcome and a counted session.
        if (counts && session.counted) {
            for (String command : session.scenario.rewardCommands) run(player, command);
            OnboardingService.event(player, "TUTORIAL_DONE");
        }
    }

    /** Efface le drapeau « vu » et demande au client d'oublier le scénario. */
    public static void reset(ServerPlayer player) {
        // Once the seen flag is cleared, done returns false again, so onEntry or onRulesAccepted
        // can start the film again.
        CompoundTag data = persisted(player);
        data.remove(KEY_DONE);
        save(player, data);
        Net.toClient(player, new CineS2C("forget", CineStore.scenario().id));
    }

    /**
     * Mémorise la place exacte du joueur, puis le passe en spectateur.
     */
    private static void capture(ServerPlayer player, Session session) {
        // Runs once per session, however many times launch is reached.
        if (session.captured) return;
        session.captured = true;
        // Dismounts first so the stored coordinates are the player's own.
        player.stopRiding();
        CompoundTag back = new CompoundTag();
        back.putString("dim", player.level().dimension().location().toString());
        back.putDouble("x", player.getX());
        back.putDouble("y", player.getY());
        back.putDouble("z", player.getZ());
        back.putFloat("yaw", player.getYRot());
        back.putFloat("pitch", player.getXRot());
        // The mode id goes back through GameType.byId in give.
        back.putInt("mode", player.gameMode.getGameModeForPlayer().getId());
        back.putBoolean("mayfly", player.getAbilities().mayfly);
        back.putBoolean("flying", player.getAbilities().flying);
        back.putBoolean("newcomer", session.newcomer);
        // The scene index at capture; persistSceneIndex later updates it as scenes advance.
        back.putInt("scene", session.index);

        // The return tag is written to persisted data before the switch to spectator.
        CompoundTag data = persisted(player);
        data.put(KEY_BACK, back);
        save(player, data);
        player.setGameMode(GameType.SPECTATOR);
    }

    /** Note la scène atteinte dans le retour : onEntry reprend à cette scène. */
    private static void persistSceneIndex(ServerPlayer player, Session session) {
        CompoundTag data = persisted(player);
        // Before capture there is no return tag, so nothing is written.
        if (!data.contains(KEY_BACK)) return;
        // contains was checked, so getCompound returns the stored tag itself; it is edited in
        // place and then saved.
        data.getCompound(KEY_BACK).putInt("scene", session.index);
        save(player, data);
    }

    /**
     * Rend au joueur son mode, ses droits de vol et, si demandé, sa position.
     */
    private static void give(ServerPlayer player, CompoundTag back, boolean withPlace) {
        // RESTORING marks the whole restoration, so playing stays true while mode and position
        // change.
        RESTORING.add(player.getUUID());
        try {
            GameType mode = GameType.byId(back.getInt("mode"));
            if (player.gameMode.getGameModeForPlayer() != mode) player.setGameMode(mode);
            // Creative mode always allows flight, and flying needs mayfly. A stored survival
            // player with mayfly false and flying true ends up not flying.
            player.getAbilities().mayfly = back.getBoolean("mayfly") || mode.isCreative();
            player.getAbilities().flying = back.getBoolean("flying") && player.getAbilities().mayfly;
            player.onUpdateAbilities();
            // Points the player's view back at their own entity.
            player.setCamera(player);
            if (withPlace) {
                ServerLevel level = level(player.server, back.getString("dim"));
                // An unknown or unparsable dimension falls back to the overworld.
                if (level == null) level = player.server.overworld();
                player.teleportTo(level, back.getDouble("x"), back.getDouble("y"), back.getDouble("z"),
                        back.getFloat("yaw"), back.getFloat("pitch"));
            }
            // Sans élan ni chute accumulée.
            player.setDeltaMovement(Vec3.ZERO);
            // Clears momentum and built-up fall distance after the teleport.
            player.fallDistance = 0;
        } finally {
            RESTORING.remove(player.getUUID());
        }
    }

    /**
     * Traduit la caméra d'une scène en tracé fixe ; null sans ancre ou dimension utilisable.
     */
    public static Resolved resolve(MinecraftServer server, CineScenario scenario,
                                   CineScenario.Scene scene, double seconds) {
        // Turns a scene's camera into a path that lasts seconds. It returns null when the camera's
        // anchor or world cannot be found.
        CineScenario.Camera camera = scene.camera;
        CineWire.Cam cam = new CineWire.Cam();
        // span is the scene duration in seconds.
        cam.span = seconds;

        // An orbit circles one anchor's position using the camera's radius, height, speed and
        // start angle.
        if ("orbit".equals(camera.type)) {
            CineScenario.Anchor anchor = scenario.anchors.get(camera.anchor);
            if (anchor == null) return null;
            ServerLevel level = level(server, anchor.dimension);
            if (level == null) return null;
            cam.type = "orbit";
            cam.cx = anchor.x;
            cam.cy = anchor.y;
            cam.cz = anchor.z;
            cam.radius = camera.radius;
            cam.height = camera.height;
            cam.degPerSec = camera.degPerSec;
            cam.startDeg = camera.startDeg;
            cam.lookY = camera.lookY;
            if (camera.surface) {
                // Centre posé sur le sol, caméra au-dessus du point le plus haut du cercle.
                cam.cy = ground(level, anchor.x, anchor.z);
                // Ground 64 at the centre and 70 as the highest point on the ring give 70 + 4 − 64
                // = 10. With camera.height 6, the height becomes 10.
                cam.height = Math.max(camera.height,
                        highestOnRing(level, anchor.x, anchor.z, camera.radius) + 4 - cam.cy);
            }
            return new Resolved(cam, level);
        }

        // A keyframed camera needs at least one key.
        if (camera.keys.isEmpty()) return null;
        int n = camera.keys.size();
        cam.pos = new double[n][];
        cam.look = new double[n][];
        // The world comes from the first key's anchor; later anchors only supply coordinates.
        ServerLevel level = null;
        for (int i = 0; i < n; i++) {
            CineScenario.Key key = camera.keys.get(i);
            // A key with no anchor of its own uses the camera's anchor.
            CineScenario.Anchor anchor = scenario.anchors.get(key.anchor != null && !key.anchor.isEmpty()
                    ? key.anchor : camera.anchor);
            if (anchor == null) return null;
            if (level == null) {
                level = level(server, anchor.dimension);
                if (level == null) return null;
            }
            // Position is the anchor plus the key's from offset.
            double x = anchor.x + key.from[0];
            double y = anchor.y + key.from[1];
            double z = anchor.z + key.from[2];
            cam.pos[i] = new double[] {x, y, z};
            // The look target is either an explicit point relative to the anchor, or a point ahead
            // computed by CinePath.ahead from the key's yaw and pitch, falling back to the
            // anchor's.
            cam.look[i] = key.look != null
                    ? new double[] {anchor.x + key.look[0], anchor.y + key.look[1], anchor.z + key.look[2]}
                    : CinePath.ahead(x, y, z,
                    key.yaw != null ? key.yaw.floatValue() : anchor.yaw,
                    key.pitch != null ? key.pitch.floatValue() : anchor.pitch);
        }
        return new Resolved(cam, level);
    }

    /** Résout l'acteur de la scène ; null s'il n'y en a pas ou s'il n'a pas d'ancre. */
    private static CineWire.Actor actor(CineScenario scenario, CineScenario.Scene scene, ServerLevel level) {
        // Builds the actor from scene.actor, placed relative to an anchor, with a facing, items
        // and an action.
        CineScenario.Actor a = scene.actor;
        // at needs at least three coordinates.
        if (a == null || a.at == null || a.at.length < 3) return null;
        String name = a.anchor;
        // Anchor lookup order: the actor's own, then the camera's, then the first key's.
        if (name == null || name.isEmpty()) name = scene.camera.anchor;
        if ((name == null || name.isEmpty()) && !scene.camera.keys.isEmpty()) {
            name = scene.camera.keys.get(0).anchor;
        }
        CineScenario.Anchor anchor = name == null ? null : scenario.anchors.get(name);
        if (anchor == null) {
            EvbenoCore.LOGGER.warn("[EvbenoCore] Film : acteur de la scene {} sans ancre connue, ignore.", scene.id);
            return null;
        }
        CineWire.Actor out = new CineWire.Actor();
        // place puts at on the ground when a.ground is set and a world is known.
        out.at = place(anchor, a.at, a.ground, level);
        if (a.to != null && a.to.length >= 3) {
            out.to = place(anchor, a.to, a.ground, level);
        }
        if (a.yaw != null) {
            out.yaw = a.yaw;
        } else if (out.to != null && (out.to[0] != out.at[0] || out.to[2] != out.at[2])) {
            // Faces the horizontal direction of travel: from (0, 0) to (0, 5) gives 0°, and to (5,
            // 0) gives −90°.
            out.yaw = (float) Math.toDegrees(Math.atan2(-(out.to[0] - out.at[0]), out.to[2] - out.at[2]));
        } else {
            out.yaw = anchor.yaw;
        }
        out.pitch = a.pitch;
        out.item = a.item == null ? "" : a.item;
        out.offhand = a.offhand == null ? "" : a.offhand;
        // Action par défaut : idle.
        out.action = a.action == null ? "idle" : a.action;
        out.period = a.period;
        out.sneak = a.sneak;
        return out;
    }

    /**
     * Returns anchor + rel for x and z. y is the ground height when grounded with a world, and
     * otherwise anchor.y + rel[1].
     */
    private static double[] place(CineScenario.Anchor anchor, double[] rel, boolean onGround, ServerLevel level) {
        double x = anchor.x + rel[0];
        double z = anchor.z + rel[2];
        double y = onGround && level != null ? ground(level, x, z) : anchor.y + rel[1];
        return new double[] {x, y, z};
    }

    private static double ground(ServerLevel level, double x, double z) {
        // floor maps negative coordinates to their block: -0.5 becomes -1.
        int bx = (int) Math.floor(x);
        int bz = (int) Math.floor(z);
        // Loads the chunk (block coordinate >> 4, so -1 maps to chunk -1) so the heightmap is
        // available.
        level.getChunk(bx >> 4, bz >> 4);
        // The heightmap gives the first Y above the highest motion-blocking block, ignoring
        // leaves.
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
    }

    /** Sol le plus haut parmi des points répartis sur le cercle de la caméra. */
    private static double highestOnRing(ServerLevel level, double cx, double cz, double radius) {
        // Starting at the world's minimum build height means the result is never lower than it.
        double high = level.getMinBuildHeight();
        for (int i = 0; i < SURFACE_SAMPLES; i++) {
            // With 8 samples, i = 2 is 90°, the point (cx, cz + radius).
            double rad = 2 * Math.PI * i / SURFACE_SAMPLES;
            high = Math.max(high, ground(level, cx + Math.cos(rad) * radius, cz + Math.sin(rad) * radius));
        }
        return high;
    }

    public static ServerLevel level(MinecraftServer server, String dimension) {
        // tryParse returns null for an id it cannot parse. An id with no matching world makes
        // getLevel return null.
        ResourceLocation id = ResourceLocation.tryParse(dimension == null ? "" : dimension);
        return id == null ? null : server.getLevel(
                ResourceKey.create(Registries.DIMENSION, id));
    }

    /**
     * Runs as the server at permission level 4 with output suppressed. %player% is replaced by the
     * player's profile name.
     */
    private static void run(ServerPlayer player, String command) {
        MinecraftServer server = player.server;
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack().withSuppressedOutput().withPermission(4),
                command.replace("%player%", player.getGameProfile().getName()));
    }

    /** Données persistées du joueur (PlayerPersisted). */
    private static CompoundTag persisted(ServerPlayer player) {
        // The PlayerPersisted compound of the entity data. Callers edit it and write it back
        // through save.
        return EntityData.of(player).getCompound("PlayerPersisted");
    }

    private static void save(ServerPlayer player, CompoundTag data) {
        EntityData.of(player).put("PlayerPersisted", data);
    }
}
