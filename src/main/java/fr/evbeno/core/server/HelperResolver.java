package fr.evbeno.core.server;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.InteractionConfigFile;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Détermine si un joueur est « helper ».
 *
 * <p>Source de vérité : LuckPerms via réflexion — tout joueur possédant une des permissions
 * {@code helper_permissions} / {@code helper_permission} configurées est helper.
 * Sans LuckPerms, repli sur le niveau opérateur configuré pour rester opérationnel.</p>
 */
public final class HelperResolver {
    private HelperResolver() {}

    // null = pas encore détecté, TRUE/FALSE = résultat mis en cache
    private static Boolean luckPermsAvailable = null;

    /** true si le joueur a au moins une des permissions « helper » configurées. */
    public static boolean isHelper(ServerPlayer player) {
        InteractionConfigFile cfg = ConfigManager.interaction();
        boolean answered = false;
        // An empty permission list skips this loop entirely, so the operator fallback applies even
        // when LuckPerms is installed.
        for (String permission : permissions(cfg)) {
            Boolean lp = checkLuckPerms(player.getUUID(), permission);
            if (Boolean.TRUE.equals(lp)) return true;
            // Any non-null result, even false, proves LuckPerms answered. Null results (no API,
            // player not cached, reflection error) leave the operator fallback open.
            if (lp != null) answered = true;
        }
        if (answered) return false; // LuckPerms a répondu sans accorder de permission → refus
        // Sans réponse de LuckPerms → repli opérateur
        return player.hasPermissions(cfg.helperFallbackOpLevel);
    }

    /** Dédoublonne {@code helper_permissions} + l'alias {@code helper_permission}. */
    private static List<String> permissions(InteractionConfigFile cfg) {
        // Insertion order keeps the configured order. Duplicates, blank entries and surrounding
        // spaces are dropped before querying.
        LinkedHashSet<String> all = new LinkedHashSet<>();
        if (cfg.helperPermissions != null) {
            for (String p : cfg.helperPermissions) {
                if (p != null && !p.isBlank()) all.add(p.trim());
            }
        }
        if (cfg.helperPermission != null && !cfg.helperPermission.isBlank()) {
            all.add(cfg.helperPermission.trim());
        }
        return new ArrayList<>(all);
    }

    /**
     * Interroge LuckPerms via réflexion. Retourne {@code null} si l'API est absente,
     * si le joueur n'a pas de données chargées en cache ou si l'appel échoue.
     */
    private static Boolean checkLuckPerms(UUID uuid, String permission) {
        // Only a missing class disables LuckPerms for good. Other failures are retried on every
        // call.
        if (Boolean.FALSE.equals(luckPermsAvailable)) return null;
        try {
            Class<?> providerClass = Class.forName("net.luckperms.api.LuckPermsProvider");
            Object api = providerClass.getMethod("get").invoke(null);
            Object userManager = api.getClass().getMethod("getUserManager").invoke(api);
            Object user = userManager.getClass().getMethod("getUser", UUID.class).invoke(userManager, uuid);
            if (user == null) return null;
            Object cachedData = user.getClass().getMethod("getCachedData").invoke(user);
            Object permData = cachedData.getClass().getMethod("getPermissionData").invoke(cachedData);
            Object tristate = permData.getClass().getMethod("checkPermission", String.class)
                .invoke(permData, permission);
            // An undefined Tristate converts to false, so an unset permission counts as a refusal,
            // not as no answer.
            Object result = tristate.getClass().getMethod("asBoolean").invoke(tristate);
            luckPermsAvailable = Boolean.TRUE;
            return (Boolean) result;
        } catch (ClassNotFoundException e) {
            // Logged once: only the first detection finds the flag still null, and later calls
            // return at the top.
            if (luckPermsAvailable == null) {
                EvbenoCore.LOGGER.info("[EvbenoCore] LuckPerms absent : detection des helpers par niveau operateur.");
            }
            luckPermsAvailable = Boolean.FALSE;
            return null;
        } catch (Exception e) {
            EvbenoCore.LOGGER.debug("[EvbenoCore] Verification LuckPerms impossible : {}", e.toString());
            return null;
        }
    }
}
