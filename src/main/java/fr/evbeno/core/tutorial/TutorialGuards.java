package fr.evbeno.core.tutorial;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.server.SpawnService;
import fr.evbeno.core.util.LegacyText;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Evenements du tutoriel : entree differee a la connexion, respawn, garde-fous
 * de la dimension (casse, pose, jet, commandes, degats) et evacuation des
 * joueurs sans parcours en cours.
 */
@EventBusSubscriber(modid = "recraftcore", bus = EventBusSubscriber.Bus.GAME)
public final class TutorialGuards {

    /** Delai entre la connexion et l'entree dans le tutoriel. */
    private static final int ENTRY_DELAY_TICKS = 40; // 2 s
    /** Joueur en attente -> tick serveur de placement prevu. */
    private static final Map<UUID, Integer> PENDING = new ConcurrentHashMap<>();
    /** Joueurs dont la connexion en attente est leur toute premiere session. */
    private static final Set<UUID> FIRST_SESSION = ConcurrentHashMap.newKeySet();

    private TutorialGuards() {
    }

    @SubscribeEvent
    public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!ConfigManager.tutorial().enabled && !ConfigManager.spawn().onFirstJoin) {
            return;
        }
        // Logging in again before the delay has passed replaces the scheduled tick.
        PENDING.put(player.getUUID(), player.server.getTickCount() + ENTRY_DELAY_TICKS);
        // Play time counts every tick online, so whether this is a first session is read now,
        // not when the player enters.
        if (player.getStats().getValue(Stats.CUSTOM.get(Stats.PLAY_TIME)) == 0) {
            FIRST_SESSION.add(player.getUUID());
        } else {
            FIRST_SESSION.remove(player.getUUID());
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        PENDING.remove(player.getUUID());
        TutorialService.onLogout(player);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null) {
            return;
        }
        if (!PENDING.isEmpty()) {
            int now = server.getTickCount();
            // PENDING is concurrent, so removing through the iterator while logins add entries
            // does not throw.
            Iterator<Map.Entry<UUID, Integer>> it = PENDING.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, Integer> entry = it.next();
                if (now < entry.getValue()) {
                    continue;
                }
                it.remove();
                ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
                // A player who left before their tick is dropped without entering.
                if (player != null) {
                    enter(player);
                }
            }
        }
        TutorialService.tick(server);
        // Evicting runs once per second (every 20 ticks), while the tutorial itself ticks on every
        // tick.
        if (server.getTickCount() % 20 == 0) {
            evictStrangers(server);
        }
    }

    /** Reprise d'un parcours, sinon tuto de premiere session, sinon spawn d'accueil si prevu. */
    private static void enter(ServerPlayer player) {
        boolean tuto = ConfigManager.tutorial().enabled;
        // An interrupted run takes precedence over the first-join checks.
        if (tuto && TutorialService.resume(player)) {
            return;
        }
        // A player counts as new only if the play-time stat read 0 at login.
        boolean nouveau = FIRST_SESSION.remove(player.getUUID());
        if (tuto && ConfigManager.tutorial().runOnFirstJoin && nouveau
                && !TutorialService.done(player)
                && TutorialService.start(player, true)) {
            return;
        }
        if (nouveau && ConfigManager.spawn().onFirstJoin) {
            SpawnService.place(player);
        }
    }

    /**
     * Au respawn, hors sortie de l'End, replace au spawn d'accueil un joueur
     * sans point de reapparition.
     */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Respawning after leaving the End is left untouched.
        if (event.isEndConquered()) {
            return;
        }
        if (!ConfigManager.spawn().onRespawn) {
            return;
        }
        if (player.getRespawnPosition() != null) {
            return; // point de reapparition defini : on le respecte
        }
        SpawnService.place(player);
    }

    // --- Garde-fous de salle ----------------------------------------------

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!TutorialService.isTutorialLevel(event.getPlayer().level())) {
            return;
        }
        // A breaker that is not a ServerPlayer is always cancelled in the tutorial dimension.
        if (event.getPlayer() instanceof ServerPlayer player) {
            if (!TutorialService.canBuildAt(player, event.getPos())) {
                event.setCanceled(true);
            }
            return;
        }
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Events whose level is not a Level are ignored.
        if (!(event.getLevel() instanceof Level level) || !TutorialService.isTutorialLevel(level)) {
            return;
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            if (!TutorialService.canBuildAt(player, event.getPos())) {
                event.setCanceled(true);
            }
            return;
        }
        // Pose par autre chose qu'un joueur : refusee.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onToss(ItemTossEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        if (!TutorialService.isTutorialLevel(player.level())) {
            return;
        }
        // Operators bypass only the toss check here. Breaking and placing are left to canBuildAt.
        if (player.hasPermissions(2)) {
            return;
        }
        if (TutorialService.canBuildAt(player, player.blockPosition())) {
            return; // jet autorise la ou le joueur peut construire
        }
        event.setCanceled(true);
    }

    /** Liste blanche de commandes dans la dimension du tutoriel ; operateurs exemptes. */
    @SubscribeEvent
    public static void onCommand(CommandEvent event) {
        // Sources without a player, such as the console or command blocks, are never filtered.
        ServerPlayer player = event.getParseResults().getContext().getSource().getPlayer();
        if (player == null || !TutorialService.isTutorialLevel(player.level())) {
            return;
        }
        if (player.hasPermissions(2)) {
            return;
        }
        // The name is the first word with any leading slash removed, lower-cased. For example,
        // "/Tuto sortir" becomes "tuto". A namespaced command must be listed with its namespace.
        String raw = event.getParseResults().getReader().getString().trim();
        if (raw.startsWith("/")) {
            raw = raw.substring(1);
        }
        int space = raw.indexOf(' ');
        String name = (space < 0 ? raw : raw.substring(0, space)).toLowerCase(Locale.ROOT);
        for (String allowed : ConfigManager.tutorial().allowedCommands) {
            // Config entries are trimmed and compared ignoring case. Null entries are skipped.
            if (allowed != null && allowed.trim().equalsIgnoreCase(name)) {
                return;
            }
        }
        event.setCanceled(true);
        player.sendSystemMessage(LegacyText.parse(
                "&cCette commande est indisponible pendant le tutoriel. &7Termine-le, ou &f/tuto sortir&7."));
    }

    /**
     * Ramene au spawn de l'overworld, avec un message, tout joueur present dans
     * la dimension du tutoriel sans parcours en cours. Operateurs exemptes.
     * Verifie par passage periodique.
     */
    private static void evictStrangers(MinecraftServer server) {
        if (!ConfigManager.tutorial().enabled) {
            return;
        }
        ServerLevel level = TutorialService.level(server);
        if (level == null || level.players().isEmpty()) {
            return;
        }
        // Iterates over a copy because teleporting a player removes them from level.players().
        for (ServerPlayer player : List.copyOf(level.players())) {
            if (TutorialService.inTutorial(player) || player.hasPermissions(2)) {
                continue;
            }
            ServerLevel overworld = server.overworld();
            BlockPos spawn = overworld.getSharedSpawnPos();
            // The +0.5 centres the player on the overworld spawn block.
            player.teleportTo(overworld, spawn.getX() + 0.5D, spawn.getY(), spawn.getZ() + 0.5D,
                    overworld.getSharedSpawnAngle(), 0.0F);
            player.sendSystemMessage(LegacyText.parse(
                    "&7Cet endroit n'existe que le temps du tutoriel."));
            EvbenoCore.LOGGER.info("[EvbenoCore] Tutoriel : {} sorti de la dimension, sans parcours en cours.",
                    player.getGameProfile().getName());
        }
    }

    /** Note les objets utilises par un joueur en cours de tutoriel. */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !TutorialService.inTutorial(player)) {
            return;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(event.getItemStack().getItem());
        TutorialService.noteUse(player, id.toString());
    }

    /** Aucun degat dans la dimension du tutoriel : on annule avant l'application. */
    @SubscribeEvent
    public static void onDamage(LivingIncomingDamageEvent event) {
        if (!TutorialService.isTutorialLevel(event.getEntity().level())) {
            return;
        }
        // Cancels every damage source for every living entity in the dimension, not only for
        // players.
        event.setCanceled(true);
    }
}
