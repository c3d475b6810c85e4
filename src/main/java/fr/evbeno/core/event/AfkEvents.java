package fr.evbeno.core.event;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.server.AfkPointsService;
import fr.evbeno.core.server.AfkService;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Cablage du systeme AFK : tick periodique (fr.evbeno.core.server.AfkService), avertissement au demarrage et nettoyage a la deconnexion. */
@EventBusSubscriber(modid = "recraftcore", bus = EventBusSubscriber.Bus.GAME)
public final class AfkEvents {

    private AfkEvents() {
    }

    /** Pilote la detection AFK par pas (cadence lue dans la config AFK). */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null) {
            return;
        }
        // Math.max stops a configured value of 0 or less from causing a modulo by zero. For
        // example, 20 runs AfkService.tick every 20th tick.
        int every = Math.max(1, ConfigManager.afk().checkIntervalTicks);
        if (server.getTickCount() % every != 0) {
            return;
        }
        AfkService.tick(server);
    }

    /**
     * Timer vanilla. Si {@code player-idle-timeout} vaut autre chose que 0, le timer vanilla
     * coupe le joueur avant le timer par grade de EvbenoCore. On avertit donc l'admin au
     * demarrage de le mettre a 0 dans server.properties.
     */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        if (!ConfigManager.afk().enabled) {
            return;
        }
        // The vanilla idle timeout is in minutes, and 0 disables it. Any positive value can kick
        // players before the per-rank AFK logic acts, so only a warning is logged.
        int vanilla = event.getServer().getPlayerIdleTimeout();
        if (vanilla > 0) {
            EvbenoCore.LOGGER.warn("[EvbenoCore] AFK : player-idle-timeout vaut {} dans server.properties. "
                    + "Le timer vanilla coupera avant celui par grade : mettez-le a 0.", vanilla);
        }
    }

    /** Nettoie l'etat AFK d'un joueur qui se deconnecte. */
    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // The player's AFK state is dropped at logout so entries do not pile up for players
            // who are gone.
            AfkService.forget(sp.getUUID());
            AfkPointsService.forget(sp.getUUID());
        }
    }
}
