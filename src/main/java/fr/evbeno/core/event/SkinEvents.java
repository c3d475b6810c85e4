package fr.evbeno.core.event;

import fr.evbeno.core.emote.EmoteService;
import fr.evbeno.core.network.Net;
import fr.evbeno.core.network.OpenSkinS2C;
import fr.evbeno.core.skin.SkinService;
import fr.evbeno.core.skin.SkinStore;

import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Cycle de vie du module Skins sur le bus GAME : chargement / sauvegarde,
 * auto-save périodique, envoi du skin d’équipement à l’entrée / au suivi d’un
 * joueur, et envoi de l’inventaire à la connexion.
 */
@EventBusSubscriber(modid = "recraftcore", bus = EventBusSubscriber.Bus.GAME)
public final class SkinEvents {

    /** Auto-save périodique en cours d’exécution (équivaut à 60 s). */
    private static final int AUTOSAVE_TICKS = 20 * 60;

    private SkinEvents() {}

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // The store is loaded before any player can connect.
        SkinStore.load();
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        SkinStore.save();
    }

    /** /skin (bouton "Cosmetiques" du menu) : ouvre l'ecran des cosmetiques avec les sources d'obtention. */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("skin").executes(c -> {
            Net.toClient(c.getSource().getPlayerOrException(), new OpenSkinS2C(SkinService.obtentionLines()));
            return 1;
        }));
    }

    /** Connexion : le nouveau venu reçoit son propre skin et son inventaire. */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The player is both viewer and subject: sendTo(viewer, subject) sends the subject's
            // equipped skin to the viewer.
            SkinService.sendTo(player, player);
            SkinService.sendInventory(player);
            EmoteService.sendWheel(player);
        }
    }

    /** Déconnexion : on flush l’état si le store est sale. */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Pending changes are flushed at each logout, not only at the periodic auto-save or at
        // shutdown.
        SkinStore.saveIfDirty();
        EmoteService.forget(event.getEntity().getUUID());
    }

    /** Un joueur voit une cible : on lui envoie le skin de cette cible. */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Both sides must be players; tracking any other entity sends nothing.
        if (event.getEntity() instanceof ServerPlayer viewer
                && event.getTarget() instanceof ServerPlayer subject) {
            SkinService.sendTo(viewer, subject);
            EmoteService.sendTo(viewer, subject);
        }
    }

    /** Auto-save périodique — toutes les 60 s de tick serveur. */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // No server means no tick count to test, so the auto-save is skipped for this tick.
        if (server == null) return;
        // getTickCount() % 1200 == 0 holds once every 1200 ticks, i.e. every 60 s at 20 ticks per
        // second, and saveIfDirty writes nothing when no change is pending.
        if (server.getTickCount() % AUTOSAVE_TICKS == 0) SkinStore.saveIfDirty();
    }
}
