/*
 * Ties the market to the server lifecycle. While starting, it loads the Azuriom client and the
 * market store, then validates. Once started, it resumes pending operations. When a player logs
 * in, it delivers that player's pending items. When the server stops, it saves the store.
 */
package fr.evbeno.core.event;

import fr.evbeno.core.data.MarketStore;
import fr.evbeno.core.server.MarketService;
import fr.evbeno.core.util.AzuriomClient;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

@EventBusSubscriber(modid = "recraftcore", bus = EventBusSubscriber.Bus.GAME)
public final class MarketEvents {

    private MarketEvents() {
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // Charge le client Azuriom et le stockage du marche, puis valide la config.
        AzuriomClient.load();
        MarketStore.load();
        // Validation runs only after both loads have finished.
        MarketService.validate();
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Reprend les operations en attente une fois le serveur demarre.
        MarketService.resumePending(event.getServer());
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // The server null check guards against a player with no attached server.
        if (event.getEntity() instanceof ServerPlayer sp && sp.getServer() != null) {
            MarketService.deliverPending(sp.getServer(), sp);
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        MarketStore.save();
    }
}
