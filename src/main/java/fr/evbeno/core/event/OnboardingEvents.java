package fr.evbeno.core.event;

import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.OnboardingConfigFile;
import fr.evbeno.core.server.MenuService;
import fr.evbeno.core.server.OnboardingService;
import fr.evbeno.core.server.ZoneService;
import fr.evbeno.core.util.LegacyText;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "recraftcore", bus = EventBusSubscriber.Bus.GAME)
public final class OnboardingEvents {

    /** Tick de la derniere reouverture du menu des regles par joueur (throttle du portail de commandes). */
    private static final Map<UUID, Integer> LAST_REPUSH = new HashMap<>();

    private OnboardingEvents() {
    }

    /** Connexion : transmise a OnboardingService et ZoneService. */
    @SubscribeEvent
    public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            OnboardingService.onLogin(sp);
            ZoneService.onLogin(sp);
        }
    }

    /** Deconnexion : transmise aux services et oubli du throttle du joueur. */
    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            OnboardingService.onLogout(sp);
            ZoneService.onLogout(sp);
            // The throttle entry is dropped at logout, so the next login reopens the rules menu on
            // the first refused command.
            LAST_REPUSH.remove(sp.getUUID());
        }
    }

    /** Tick serveur transmis a OnboardingService. */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server != null) {
            OnboardingService.tick(server);
        }
    }

    /**
     * Regles non acceptees : toute commande hors liste blanche est annulee et le joueur recoit le
     * message de refus ; le menu des regles est rouvert au plus toutes les
     * {@link OnboardingConfigFile.RulesGate#repushSeconds} secondes.
     */
    @SubscribeEvent
    public static void onCommand(final CommandEvent event) {
        OnboardingConfigFile.RulesGate gate = ConfigManager.onboarding().rulesGate;
        if (!gate.enforce) {
            return;
        }
        CommandSourceStack source = event.getParseResults().getContext().getSource();
        // Only players are gated. The console, command blocks and other sources without a player
        // entity pass through.
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Players who no longer need to accept the rules are not gated at all.
        if (!MenuService.needsRules(player)) {
            return;
        }
        String input = event.getParseResults().getReader().getString();
        String name = commandName(input);
        for (String allowed : gate.allowedCommands) {
            // Only the first word is compared, ignoring case. An allowed name therefore permits
            // that command with any arguments.
            if (allowed.equalsIgnoreCase(name)) {
                return;
            }
        }
        event.setCanceled(true);
        player.sendSystemMessage(LegacyText.parse(gate.refusal));
        int now = player.server.getTickCount();
        Integer last = LAST_REPUSH.get(player.getUUID());
        // Example: repushSeconds 5 reopens the menu at most every 100 ticks. Values below 1 act as
        // 1 second.
        if (last == null || now - last >= Math.max(1, gate.repushSeconds) * 20) {
            LAST_REPUSH.put(player.getUUID(), now);
            MenuService.openRules(player, false);
        }
    }

    /** Nom de la commande tape ({@code /gamemode creative} -> {@code gamemode}, minuscules). */
    private static String commandName(String input) {
        // The leading slash is stripped if present, so input with or without it gives the same
        // name.
        String s = input.startsWith("/") ? input.substring(1) : input;
        int space = s.indexOf(' ');
        // Locale.ROOT keeps lowercasing independent of the server locale, so allowed names compare
        // the same everywhere.
        return (space < 0 ? s : s.substring(0, space)).toLowerCase(Locale.ROOT);
    }
}
