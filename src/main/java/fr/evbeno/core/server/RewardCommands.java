package fr.evbeno.core.server;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Execute cote serveur des commandes "recompense/grade" configurables, avec
 * {@code {player}} remplace par le nom du joueur.
 */
public final class RewardCommands {

    private RewardCommands() {}

    public static void run(ServerPlayer player, List<String> commands) {
        if (commands == null || commands.isEmpty()) return;
        MinecraftServer server = player.server;
        // Niveau 4 + sortie supprimee : source generique du serveur.
        CommandSourceStack src = server.createCommandSourceStack()
                .withSuppressedOutput()
                .withPermission(4);
        String name = player.getGameProfile().getName();
        for (String raw : commands) {
            if (raw == null || raw.isBlank()) continue;
            // The placeholder is replaced before trimming, and a single leading slash is dropped,
            // so "/say {player}" runs as "say <name>".
            String cmd = raw.replace("{player}", name).trim();
            if (cmd.startsWith("/")) cmd = cmd.substring(1);
            if (cmd.isEmpty()) continue;
            server.getCommands().performPrefixedCommand(src, cmd);
        }
    }
}
