/*
 * Wires server integration hooks: command registration, login and logout handling, world display
 * refresh on startup, and per-tick service updates. On login the player gets the quest guide and
 * HUD, a rules screen queued for a later tick if still required, the first configured news entry,
 * and a cinematic entry flagged as newcomer when the play-time stat is zero. Logout cancels the
 * pending rules screen and notifies the cinematic service. Each post-tick updates six services and
 * then opens the rules screen for every due entry, so the rules map is shared by the login, logout
 * and tick handlers.
 */
package fr.evbeno.core.event;

import fr.evbeno.core.cine.CineService;
import fr.evbeno.core.cine.CineStore;
import fr.evbeno.core.command.AfkCommands;
import fr.evbeno.core.command.EvbenoCoreCommands;
import fr.evbeno.core.command.GradeCommands;
import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.NewsConfigFile;
import fr.evbeno.core.server.ArrowService;
import fr.evbeno.core.server.BoardService;
import fr.evbeno.core.server.HologramService;
import fr.evbeno.core.server.HudService;
import fr.evbeno.core.server.MenuService;
import fr.evbeno.core.server.NpcService;
import fr.evbeno.core.server.QuestGuideService;
import fr.evbeno.core.server.ZoneService;
import fr.evbeno.core.util.LegacyText;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Hooks d'intégration serveur : enregistrement des commandes, guide de quêtes,
 * règlement et nouvelles à la connexion, tick des services.
 */
@EventBusSubscriber(modid = "recraftcore", bus = EventBusSubscriber.Bus.GAME)
public final class ServerEvents {
    /**
     * 20 ticks is one second at the standard server rate.
     */
    private static final int RULES_DELAY_TICKS = 20;

    private ServerEvents() {}

    /** Joueurs à qui ouvrir le règlement, avec le tick à partir duquel l'ouvrir. */
    private static final Map<UUID, Integer> pendingRules = new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // All three command sets go into the same dispatcher each time the event fires.
        EvbenoCoreCommands.register(event.getDispatcher());
        GradeCommands.register(event.getDispatcher());
        AfkCommands.register(event.getDispatcher());
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        QuestGuideService.onLogin(player);
        HudService.send(player);
        // Règlement : ouverture reportée de quelques ticks après la connexion.
        if (MenuService.needsRules(player)) {
            // The absolute due tick is stored, so a login at tick 500 opens the rules at tick 520
            // or later.
            pendingRules.put(player.getUUID(), player.server.getTickCount() + RULES_DELAY_TICKS);
        }
        NewsConfigFile news = ConfigManager.news();
        // Checks for a null or empty list before get(0), so a news file with no entries sends
        // nothing.
        if (news.announceLatestOnJoin && news.entries != null && !news.entries.isEmpty()) {
            // The first list entry is the one announced as the latest.
            NewsConfigFile.Entry latest = news.entries.get(0);
            player.sendSystemMessage(LegacyText.parse("&b\u2726 Nouvelle : &r" + latest.title
                    + " &8(/menu > Nouvelles)"));
        }
        // Film : un retour en attente est rendu, un nouveau venu (jamais joue) voit le film.
        CineService.onEntry(player, player.getStats().getValue(Stats.CUSTOM.get(Stats.PLAY_TIME)) == 0);
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removal runs before the ServerPlayer check, so any entity that logs out has its pending
        // entry cleared.
        pendingRules.remove(event.getEntity().getUUID());
        if (event.getEntity() instanceof ServerPlayer player) {
            CineService.onLogout(player);
        }
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        HologramService.refreshNow(event.getServer());
        ArrowService.refreshNow(event.getServer());
        BoardService.refreshNow(event.getServer());
        NpcService.refreshNow(event.getServer());
        // The cinematic store is loaded only after the four display services have been refreshed.
        CineStore.load();
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null) {
            return;
        }
        // Every service is ticked before the early return below, so an empty rules map skips only
        // the rules handling.
        HologramService.tick(server);
        ArrowService.tick(server);
        BoardService.tick(server);
        NpcService.tick(server);
        ZoneService.tick(server);
        CineService.tick(server);
        if (pendingRules.isEmpty()) {
            return;
        }
        int now = server.getTickCount();
        // Explicit iterator removal; the ConcurrentHashMap iterator tolerates entries added by a
        // login during the loop.
        Iterator<Map.Entry<UUID, Integer>> it = pendingRules.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> e = it.next();
            if (now < e.getValue()) {
                continue;
            }
            // Removed before the lookup, so each queued screen is attempted once even if the
            // player is gone.
            it.remove();
            ServerPlayer player = server.getPlayerList().getPlayer(e.getKey());
            // needsRules is checked again at open time, so a player who no longer needs the rules
            // by the due tick gets no screen.
            if (player != null && MenuService.needsRules(player)) {
                MenuService.openRules(player, false);
            }
        }
    }
}
