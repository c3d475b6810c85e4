package fr.evbeno.core.server;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.QuestGuideConfigFile;
import fr.evbeno.core.data.QuestGuideStore;
import fr.evbeno.core.network.Net;
import fr.evbeno.core.network.QuestGuideS2C;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

/**
 * Pont serveur du guide de quetes : sait si FTB Quests est la, connait les
 * pistes et les indices, garde le choix et l'option de chaque joueur, et
 * pousse le tout au client.
 *
 * <p>Les recompenses sont reclamees a la completion par la brique
 * {@link QuestGuideRewards}.
 *
 * <p>Sur un serveur sans FTB Quests, le guide est signale indisponible
 * ({@code available = false}).
 */
public final class QuestGuideService {

    private QuestGuideService() {}

    /** FTB Quests est-il charge sur ce serveur ? */
    private static boolean ftbQuests() {
        return ModList.get().isLoaded("ftbquests");
    }

    /** Appele au demarrage : branche la collecte des recompenses si FTB Quests est la. */
    public static void init() {
        // Without FTB Quests the completion listener is never registered.
        if (!ftbQuests()) {
            EvbenoCore.LOGGER.info("[EvbenoCore] Quetes : FTB Quests absent, guide desactive.");
            return;
        }
        QuestGuideRewards.register();
    }

    /** Envoie l'etat du guide a la connexion et planifie le rattrapage des recompenses. */
    public static void onLogin(ServerPlayer player) {
        // State is sent even when the guide is off, so the client gets available = false.
        send(player);
        QuestGuideConfigFile cfg = ConfigManager.questGuide();
        if (!ftbQuests() || !cfg.enabled || !cfg.autoClaimRewards
                || !QuestGuideStore.autoClaim(player.getUUID())) return;
        // Catch-up is queued on the server thread, so it runs after login handling finishes.
        player.server.execute(() -> QuestGuideRewards.catchUp(player));
    }

    /** Envoie l'etat complet du guide a un joueur. */
    public static void send(ServerPlayer player) {
        Net.toClient(player, packet(player));
    }

    /** Renvoie l'etat a tout le monde. */
    public static void broadcast(MinecraftServer server) {
        if (server == null) return;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) send(p);
    }

    /** Memorise le chapitre choisi par un joueur sur une piste, puis lui renvoie l'etat. */
    public static void choose(ServerPlayer player, String trackId, String chapter) {
        QuestGuideConfigFile cfg = ConfigManager.questGuide();
        // An unknown track id is ignored without resending state.
        if (!cfg.enabled || !ftbQuests() || cfg.track(trackId) == null) return;
        // On ne garde que des chapitres qui figurent parmi les choix de la piste.
        if (!QuestGuideRewards.isChoosable(cfg.track(trackId), chapter)) return;
        QuestGuideStore.set(player.getUUID(), trackId, chapter);
        EvbenoCore.LOGGER.info("[EvbenoCore] Quetes : {} suit {} sur la piste {}.",
                player.getGameProfile().getName(), chapter.isBlank() ? "le parcours conseille" : chapter, trackId);
        send(player);
        // Les quetes deja completees du nouveau parcours sont reclamees aussitot.
        if (cfg.autoClaimRewards && QuestGuideStore.autoClaim(player.getUUID()))
            QuestGuideRewards.catchUp(player);
    }

    /** Active ou coupe la recuperation automatique pour un joueur, puis lui renvoie l'etat. */
    public static void setAutoClaim(ServerPlayer player, boolean on) {
        QuestGuideConfigFile cfg = ConfigManager.questGuide();
        if (!cfg.enabled || !ftbQuests()) return;
        QuestGuideStore.setAutoClaim(player.getUUID(), on);
        EvbenoCore.LOGGER.info("[EvbenoCore] Quetes : reclamation automatique {} pour {}.",
                on ? "activee" : "coupee", player.getGameProfile().getName());
        send(player);
        // A la reactivation, rattraper ce qui n'a pas ete reclame entre-temps.
        if (on && cfg.autoClaimRewards) QuestGuideRewards.catchUp(player);
    }

    // ------------------------------------------------------------------ interne

    /** Etat du guide envoye au client. */
    private static QuestGuideS2C packet(ServerPlayer player) {
        QuestGuideConfigFile cfg = ConfigManager.questGuide();

        List<QuestGuideS2C.Track> tracks = new ArrayList<>();
        if (cfg.tracks != null) {
            for (QuestGuideConfigFile.Track t : cfg.tracks) {
                if (t == null) continue;
                tracks.add(new QuestGuideS2C.Track(nz(t.id), nz(t.title),
                        t.chapters == null ? List.of() : List.copyOf(t.chapters),
                        nz(t.group),
                        t.choices == null ? List.of() : List.copyOf(t.choices)));
            }
        }

        // Choices for tracks no longer in the config are left out of the packet but kept in the
        // store.
        Map<String, String> chosen = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : QuestGuideStore.chosen(player.getUUID()).entrySet())
            if (cfg.track(e.getKey()) != null) chosen.put(e.getKey(), e.getValue());

        Map<String, String> hints = new LinkedHashMap<>();
        if (cfg.hints != null) cfg.hints.forEach((k, v) -> {
            // Keys are trimmed and uppercased, so " ab " becomes "AB". Blank keys and null values
            // are dropped, and a later key that normalizes to the same text overwrites an earlier
            // one.
            if (k != null && !k.isBlank() && v != null) hints.put(k.trim().toUpperCase(), v);
        });

        // The guide is available only when it is enabled and FTB Quests is loaded.
        return new QuestGuideS2C(cfg.enabled && ftbQuests(), cfg.autoClaimRewards,
                QuestGuideStore.autoClaim(player.getUUID()), tracks, chosen, hints);
    }

    private static String nz(String s) { return s == null ? "" : s; }
}
