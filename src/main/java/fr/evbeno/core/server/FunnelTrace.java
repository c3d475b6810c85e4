package fr.evbeno.core.server;

import fr.evbeno.core.EvbenoCore;

import java.util.Locale;

import net.minecraft.server.level.ServerPlayer;

/**
 * Onboarding funnel tracing.
 *
 * {@link #mark} logs each step reached by a player and counts it in
 * {@link UsageStats}, to see where players stop.
 */
public final class FunnelTrace {

    private FunnelTrace() {
    }

    public static void mark(ServerPlayer player, String step) {
        // Anything outside a-z, 0-9 and _ becomes '_': "Spawn Tour" → "spawn_tour". Distinct names
        // can therefore share one counter.
        String id = step.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "_");
        EvbenoCore.LOGGER.info("[EvbenoFunnel] step={} player={}",
                id, player.getGameProfile().getName());
        UsageStats.inc("funnel." + id);
    }
}
