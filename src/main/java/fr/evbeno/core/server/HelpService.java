package fr.evbeno.core.server;

import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.InteractionConfigFile;
import fr.evbeno.core.util.LegacyText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Backend du {@code /help} : un joueur qui demande de l'aide notifie
 * uniquement les helpers en ligne. Cooldown par joueur, et les codes couleur
 * du message sont neutralisés. Les cooldowns ne sont gardés qu'en mémoire.
 */
public final class HelpService {

    /** Longueur maximale du message relayé (au-delà : tronqué). */
    private static final int MAX_MESSAGE_LENGTH = 256;

    /**
     * Entries are kept after expiry. Only clearCooldown removes one.
     */
    private static final Map<UUID, Long> cooldownUntil = new ConcurrentHashMap<>();

    private HelpService() {
    }

    public static void request(ServerPlayer player, String rawMessage) {
        final InteractionConfigFile cfg = ConfigManager.interaction();
        final long now = System.currentTimeMillis();

        final Long until = cooldownUntil.get(player.getUUID());
        if (until != null && now < until) {
            // Rounds up to whole seconds. For example, 1500 ms left shows as 2.
            final long remaining = (until - now + 999) / 1000;
            player.sendSystemMessage(LegacyText.parse(
                    cfg.helpCooldownMsg.replace("%seconds%", Long.toString(remaining))));
            return;
        }

        // Counted before the emptiness check, so empty requests are counted too, but they start no
        // cooldown.
        UsageStats.inc("help.request");
        final String message = sanitize(rawMessage);
        if (message.isEmpty()) {
            player.sendSystemMessage(LegacyText.parse("&cTon message d'aide est vide."));
            return;
        }

        final List<ServerPlayer> helpers = new ArrayList<>();
        for (ServerPlayer p : player.server.getPlayerList().getPlayers()) {
            // The requester is never among the recipients, even if they are a helper.
            if (p.getUUID().equals(player.getUUID())) continue;
            if (!HelperResolver.isHelper(p)) continue;
            helpers.add(p);
        }

        // Set before the helper check, so a request with no helper online still starts the
        // cooldown. A negative setting means no wait.
        cooldownUntil.put(player.getUUID(), now + Math.max(0, cfg.helpCooldownSeconds) * 1000L);

        if (helpers.isEmpty()) {
            player.sendSystemMessage(LegacyText.parse(cfg.helpNoHelper));
            return;
        }

        final Component toHelper = LegacyText.parse(cfg.helpToHelper
                .replace("%player%", player.getGameProfile().getName())
                .replace("%message%", message));
        for (ServerPlayer h : helpers) {
            h.sendSystemMessage(toHelper);
        }
        player.sendSystemMessage(LegacyText.parse(
                cfg.helpAck.replace("%count%", Integer.toString(helpers.size()))));
    }

    /** Neutralise codes et longueur : le message est ensuite affiché tel
     *  quel par les helpers, il ne doit pas pouvoir implanter les couleurs. */
    private static String sanitize(String message) {
        if (message == null) return "";
        // Stripped before the length check, so the 256-character limit applies to the cleaned
        // text.
        String cleaned = message.replace('&', ' ').replace('§', ' ').trim();
        if (cleaned.length() > MAX_MESSAGE_LENGTH) cleaned = cleaned.substring(0, MAX_MESSAGE_LENGTH);
        return cleaned;
    }

    /** Lève le cooldown d'un joueur. */
    public static void clearCooldown(UUID id) {
        cooldownUntil.remove(id);
    }
}
