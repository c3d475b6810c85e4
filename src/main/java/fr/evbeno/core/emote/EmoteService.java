package fr.evbeno.core.emote;

import fr.evbeno.core.network.EmoteSyncS2C;
import fr.evbeno.core.network.EmoteWheelS2C;
import fr.evbeno.core.network.Net;
import fr.evbeno.core.network.SkinNoticeS2C;
import fr.evbeno.core.server.UsageStats;
import fr.evbeno.core.skin.PlayerSkins;
import fr.evbeno.core.skin.SkinStore;
import fr.evbeno.core.util.LegacyText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * Possession, execution et roue des emotes cote serveur.
 *
 * Une emote jouee est un etat volatil (non persiste), diffuse au joueur et a
 * ceux qui le suivent.
 */
public final class EmoteService {
    /** Emote jouee par joueur. */
    private static final Map<UUID, String> PLAYING = new ConcurrentHashMap<>();

    private EmoteService() {
    }

    // ----- Possession -----

    public static boolean owns(ServerPlayer player, String id) {
        // A stored id whose emote has left the catalogue is kept but grants nothing.
        if (!EmoteRegistry.exists(id)) return false; // definition inconnue : possession sans effet
        return SkinStore.get(player.getUUID()).ownedEmotes.contains(id);
    }

    // ----- Execution -----

    /** Execute une emote possedee (sinon message d'erreur). */
    public static void play(ServerPlayer player, String id) {
        // Existence is checked before ownership so the player gets the more precise message.
        if (!EmoteRegistry.exists(id)) {
            notice(player, "&cCette emote n existe pas.");
            return;
        }
        if (!owns(player, id)) {
            notice(player, "&cTu ne possedes pas cette emote. &7Onglet Emotes de &f/skin&7.");
            return;
        }
        // The state is recorded before the broadcast, so a viewer handled through sendTo sees the
        // same emote.
        PLAYING.put(player.getUUID(), id);
        Net.toTrackingAndSelf(player, new EmoteSyncS2C(player.getUUID(), id));
        fr.evbeno.core.server.UsageStats.inc("emote.play");
    }

    /** Stoppe l'emote en cours et le diffuse. */
    public static void stop(ServerPlayer player) {
        PLAYING.remove(player.getUUID());
        // An empty id in the sync packet means "no emote playing".
        Net.toTrackingAndSelf(player, new EmoteSyncS2C(player.getUUID(), ""));
    }

    /** Oublie l'emote en cours sans rien diffuser. */
    public static void forget(UUID id) {
        PLAYING.remove(id);
    }

    /** Transmet l'emote en cours d'un joueur a un spectateur. */
    public static void sendTo(ServerPlayer viewer, ServerPlayer subject) {
        String playing = PLAYING.get(subject.getUUID());
        // Nothing is sent for a player with no emote playing.
        if (playing == null || playing.isEmpty()) return;
        Net.toClient(viewer, new EmoteSyncS2C(subject.getUUID(), playing));
    }

    private static void notice(ServerPlayer player, String message) {
        Net.toClient(player, new SkinNoticeS2C(message, false));
        // The message is sent both as a notice packet and as a chat line.
        player.sendSystemMessage(LegacyText.parse(message));
    }

    // ----- Roue -----

    /** Copie de la roue du joueur ("" = case vide). */
    public static List<String> wheel(ServerPlayer player) {
        // This is a copy, so callers cannot change the stored wheel.
        return new ArrayList<>(SkinStore.get(player.getUUID()).wheel().slots);
    }

    /** Assigne une emote (possedee) a une case, ou vide (emoteId "" ou null). */
    public static void assign(ServerPlayer player, int slot, String emoteId) {
        // The wheel has 8 slots (0 to 7). An out-of-range slot is ignored silently.
        if (slot < 0 || slot >= PlayerSkins.WHEEL_SLOTS) return;
        String id = emoteId == null ? "" : emoteId;
        if (!id.isEmpty() && !owns(player, id)) {
            notice(player, "&cTu ne possedes pas cette emote.");
            return;
        }
        PlayerSkins ps = SkinStore.get(player.getUUID());
        ps.wheel().slots.set(slot, id);
        // The known name is refreshed on every assignment.
        ps.name = player.getGameProfile().getName();
        SkinStore.markDirty();
        SkinStore.saveIfDirty();
        // The whole wheel is resent, not just the changed slot.
        sendWheel(player);
    }

    public static void sendWheel(ServerPlayer player) {
        Net.toClient(player, new EmoteWheelS2C(wheel(player)));
    }
}
