package fr.evbeno.core.client.emote;

import fr.evbeno.core.emote.EmoteDefinition;
import fr.evbeno.core.emote.EmoteRegistry;
import fr.evbeno.core.network.Net;
import fr.evbeno.core.network.PlayEmoteC2S;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * Client-side emote playback state.
 *
 * <p>Holds the confirmed {@linkplain #PLAYING playing} map, driven through {@link #apply}, and an optional
 * {@linkplain #preview preview} for the local player that takes precedence over it while set.
 */
public final class ClientEmotes {

    private ClientEmotes() {
    }

    /**
     * startMs is wall-clock milliseconds; sample() derives the elapsed time from it on every call.
     */
    private record Playing(EmoteDefinition def, long startMs) {}

    /**
     * At most one confirmed clip per player UUID. A later apply() replaces the entry and restarts
     * the clip.
     */
    private static final Map<UUID, Playing> PLAYING = new ConcurrentHashMap<>();
    /**
     * Always an immutable list, swapped whole, so readers never see a half-updated wheel.
     */
    private static volatile List<String> wheel = List.of();

    /** Locally previewed playback for the local player. */
    private static volatile Playing preview;

    /** Camera type to restore once the local player's emote ends. */
    private static CameraType savedCamera;

    /**
     * Start previewing {@code emoteId} for the local player, or clear the preview when the id is
     * {@code null}, empty or unknown.
     */
    public static void preview(@Nullable String emoteId) {
        if (emoteId == null || emoteId.isEmpty()) {
            preview = null;
            return;
        }
        EmoteDefinition def = EmoteRegistry.byId(emoteId);
        if (def == null) {
            preview = null;
            return;
        }
        // Already previewing this emote — keep its start time so the clip isn't restarted.
        if (preview != null && preview.def().id().equals(emoteId)) {
            return;
        }
        preview = new Playing(def, System.currentTimeMillis());
    }

    /**
     * Start {@code emoteId} for {@code player}, or stop it when the id is {@code null}, empty or unknown.
     * Starting switches the local player to third-person.
     */
    public static void apply(UUID player, String emoteId) {
        if (emoteId == null || emoteId.isEmpty()) {
            // Restore only when an entry was actually removed, so a stop for a player who wasn't
            // playing leaves the camera alone.
            if (PLAYING.remove(player) != null) {
                restoreCamera(player);
            }
            return;
        }
        EmoteDefinition def = EmoteRegistry.byId(emoteId);
        if (def == null) {
            if (PLAYING.remove(player) != null) {
                restoreCamera(player);
            }
            return;
        }
        // Replacing an existing entry restarts the clip from time zero with a fresh start time.
        PLAYING.put(player, new Playing(def, System.currentTimeMillis()));
        thirdPerson(player);
    }

    /** Save the current camera and swap the local player to third-person back. */
    private static void thirdPerson(UUID player) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.player == null || !mc.player.getUUID().equals(player)) {
            return;
        }
        // savedCamera is set only from first person, so an emote started in a third-person view
        // restores nothing.
        if (mc.options.getCameraType() != CameraType.FIRST_PERSON) {
            return; // already in a third-person view — leave the camera alone
        }
        // This is always FIRST_PERSON at this point.
        savedCamera = mc.options.getCameraType();
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
    }

    /** Put the saved camera back once the emote ends / is stopped. */
    private static void restoreCamera(UUID player) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.player == null || !mc.player.getUUID().equals(player)) {
            return;
        }
        if (savedCamera == null) {
            return;
        }
        mc.options.setCameraType(savedCamera);
        // Cleared so a second stop or finish for the same emote does not reset the camera again.
        savedCamera = null;
    }

    /** A definition plus the playback time to sample it at. */
    public record Sample(EmoteDefinition def, float time) {}

    /**
     * The current playback time for {@code player} plus its definition, or {@code null} if not
     * playing. A finished clip is removed and returns {@code null}.
     */
    @Nullable
    public static Sample sample(UUID player) {
        // The local player's preview takes precedence over the confirmed playback.
        Playing preview = ClientEmotes.preview;
        if (preview != null && isLocal(player)) {
            // Elapsed seconds, e.g. 1500 ms since start gives 1.5.
            float elapsed = (System.currentTimeMillis() - preview.startMs()) / 1000f;
            float t = preview.def().sampleTime(elapsed);
            // A negative sample time means the clip has run past its end.
            if (t < 0) {
                // Preview ran past its end: restart it from the beginning.
                ClientEmotes.preview = new Playing(preview.def(), System.currentTimeMillis());
                t = preview.def().sampleTime(0f);
            }
            // Clamp so the caller never receives a negative time.
            return new Sample(preview.def(), Math.max(0f, t));
        }
        Playing p = PLAYING.get(player);
        if (p == null) {
            return null;
        }
        float elapsed = (System.currentTimeMillis() - p.startMs()) / 1000f;
        float t = p.def().sampleTime(elapsed);
        if (t < 0) { // clip finished → release back to base pose
            PLAYING.remove(player);
            restoreCamera(player);
            return null;
        }
        return new Sample(p.def(), t);
    }

    private static boolean isLocal(UUID player) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        return mc.player != null && mc.player.getUUID().equals(player);
    }

    public static boolean isPlaying(UUID player) {
        // Only confirmed playback counts; a local preview alone does not make this true.
        return PLAYING.containsKey(player);
    }

    public static void request(String emoteId) {
        Net.toServer(new PlayEmoteC2S(emoteId));
    }

    public static void requestStop() {
        // An empty id is the stop signal, matching the empty-id branch of apply().
        Net.toServer(new PlayEmoteC2S(""));
    }

    public static void setWheel(List<String> slots) {
        // Copied so later changes to the caller's list don't show through; null becomes empty.
        // List.copyOf rejects null slots.
        wheel = slots == null ? List.of() : List.copyOf(slots);
    }

    public static List<String> wheel() {
        return wheel;
    }

    /**
     * Per-tick check for the local player: while an emote plays, walking, being off the ground,
     * swinging or using an item asks the server to stop it.
     */
    public static void tickLocal() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        if (p == null || !isPlaying(p.getUUID())) {
            return;
        }
        // walkDist only changes between ticks while the player actually walks.
        boolean moved = p.walkDist != p.walkDistO;
        boolean airborne = !p.onGround();
        boolean swinging = p.swinging; // any swing animation, incl. left-click attack
        if (moved || airborne || swinging || p.isUsingItem()) {
            // This only asks the server. Local playback ends when the server answers through
            // apply(), so the request is re-sent each tick until then.
            requestStop();
        }
    }

    /** Forget all state so a rejoin starts from a clean slate (no stale player/camera). */
    public static void clear() {
        PLAYING.clear();
        preview = null;
        wheel = List.of();
        savedCamera = null;
    }
}
