/*
 * Ties progression persistence and per-player progression ticking to the server and player
 * lifecycle. Server start loads the progression store and usage stats, and server stop saves both.
 * Login refreshes the player's stored name, seeds the rewarded rank if unset, checks cosmetic
 * unlocks and may queue a daily-claim reminder. The server tick then advances every online player,
 * sends due reminders and autosaves on a fixed period, while logout clears the player's pending
 * state and saves if dirty. The reminder map is shared by the login, logout and tick handlers.
 */
package fr.evbeno.core.event;

import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.data.PlayerProgress;
import fr.evbeno.core.data.ProgressionStore;
import fr.evbeno.core.server.CosmeticsService;
import fr.evbeno.core.server.DailyService;
import fr.evbeno.core.server.ProgressionService;
import fr.evbeno.core.server.UsageStats;
import fr.evbeno.core.util.LegacyText;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Cycle de vie de la progression : chargement/sauvegarde des données, connexion
 * et déconnexion des joueurs, tick de progression et sauvegarde automatique.
 */
@EventBusSubscriber(modid = "recraftcore", bus = EventBusSubscriber.Bus.GAME)
public final class ProgressionEvents {
    private ProgressionEvents() {}

    /** Joueurs à qui rappeler un daily dispo, avec le tick à partir duquel envoyer le rappel. */
    private static final Map<UUID, Integer> pendingDailyReminder = new ConcurrentHashMap<>();
    /**
     * At 20 ticks per second, 60 ticks puts the reminder about three seconds after login.
     */
    private static final int REMINDER_DELAY_TICKS = 60;

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        ProgressionStore.load();
        UsageStats.load();
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        ProgressionStore.save();
        UsageStats.save();
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Fields are written directly on the returned progress object, and markDirty below flags
        // the change so that a later saveIfDirty persists it.
        PlayerProgress pr = ProgressionStore.get(player.getUUID());
        pr.name = player.getGameProfile().getName();
        if (pr.lastRewardedRank < 0) {
            // Pas encore de rang récompensé : on part du rang déjà atteint.
            pr.lastRewardedRank = ProgressionService.rankIndex(pr.pp);
        }
        // Always marked dirty because the name is rewritten on every login, even when nothing else
        // changed.
        ProgressionStore.markDirty();
        // Vérifie les déverrouillages de cosmétiques.
        CosmeticsService.checkUnlocks(player);
        // Rappel quotidien : message reporté de quelques ticks après la connexion.
        if (DailyService.canClaim(pr)) {
            // Stores the absolute due tick rather than a countdown; a login at tick 1000 queues
            // the reminder for tick 1060.
            pendingDailyReminder.put(player.getUUID(), player.server.getTickCount() + REMINDER_DELAY_TICKS);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Dropping the pending reminder here keeps the tick loop from holding entries for players
        // who left, and saveIfDirty persists the session's changes at once instead of waiting for
        // the next autosave.
        ProgressionService.forget(event.getEntity().getUUID());
        pendingDailyReminder.remove(event.getEntity().getUUID());
        ProgressionStore.saveIfDirty();
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null) {
            return;
        }
        // This one tick count drives tickPlayer, the reminder due check and the autosave modulo.
        int now = server.getTickCount();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            ProgressionService.tickPlayer(p, now);
        }
        flushDailyReminders(server, now);
        // Converts seconds to ticks with a floor of 20, so a zero or negative setting saves every
        // second instead of reaching now % 0, which would throw ArithmeticException; 30 seconds
        // gives 600 ticks, saving at ticks 600, 1200 and so on.
        int autosaveTicks = Math.max(20, ConfigManager.progression().autosaveSeconds * 20);
        if (now % autosaveTicks == 0) {
            ProgressionStore.saveIfDirty();
        }
    }

    private static void flushDailyReminders(MinecraftServer server, int now) {
        if (pendingDailyReminder.isEmpty()) {
            return;
        }
        // An explicit iterator allows removal during the loop, and the ConcurrentHashMap iterator
        // tolerates reminders added by a login while it runs.
        Iterator<Map.Entry<UUID, Integer>> it = pendingDailyReminder.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> e = it.next();
            // An entry that is not yet due stays in the map for a later tick.
            if (now < e.getValue()) {
                continue;
            }
            // The entry is removed before the player lookup, so each reminder is handled at most
            // once, even when the player is offline and nothing is sent.
            it.remove();
            ServerPlayer p = server.getPlayerList().getPlayer(e.getKey());
            // Vérifie que la récompense est toujours réclamable au moment de l'envoi.
            if (p != null && DailyService.canClaim(ProgressionStore.get(e.getKey()))) {
                p.sendSystemMessage(LegacyText.parse(
                        "&a&l✦ &aTa recompense quotidienne est prete ! &7Ouvre &f/menu &7> Quotidien &7(ou &f/daily&7)."));
            }
        }
    }
}
