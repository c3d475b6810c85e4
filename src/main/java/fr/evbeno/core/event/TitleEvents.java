package fr.evbeno.core.event;

import fr.evbeno.core.data.TitleStore;
import fr.evbeno.core.server.TitleService;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

/**
 * Cycle de vie du module "titres" :
 * <ul>
 *   <li>chargement du store au démarrage, sauvegarde à l'arrêt ;</li>
 *   <li>ré-application du titre de chaque joueur à sa connexion.</li>
 * </ul>
 * Abonné au bus GAME.
 */
@EventBusSubscriber(modid = "recraftcore", bus = EventBusSubscriber.Bus.GAME)
public final class TitleEvents {

    private TitleEvents() {}

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // The store is loaded at startup, before any login, so reapply sees the stored titles.
        TitleStore.load();
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players get their title reapplied.
        if (event.getEntity() instanceof ServerPlayer player) TitleService.reapply(player);
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Titles are written to disk once when the server stops.
        TitleStore.save();
    }
}
