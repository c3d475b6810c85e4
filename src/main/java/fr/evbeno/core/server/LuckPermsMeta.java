package fr.evbeno.core.server;

import java.util.List;
import java.util.UUID;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;

/**
 * Lookup direct de meta LuckPerms EN MEMOIRE pour un joueur : on lit uniquement le cache local,
 * sans demander de chargement.
 */
final class LuckPermsMeta {
    private LuckPermsMeta() {}

    /** Valeurs du meta {@code key} d'un joueur, ou liste vide si le joueur est inconnu ou n'en a pas. */
    static List<String> values(UUID uuid, String key) {
        // LuckPerms is referenced directly here, so the API must be present and loaded when this
        // is called.
        LuckPerms api = LuckPermsProvider.get();
        User user = api.getUserManager().getUser(uuid); // getUser = lecture du cache local uniquement
        if (user == null) {
            return List.of();
        }
        // An absent key yields null from the map, which is turned into an empty list below.
        List<String> found = user.getCachedData().getMetaData().getMeta().get(key);
        return found == null ? List.of() : found;
    }

    /** Permission {@code node} d'un joueur en cache, ou null si le joueur est inconnu. */
    static Boolean check(UUID uuid, String node) {
        User user = LuckPermsProvider.get().getUserManager().getUser(uuid);
        if (user == null) {
            return null;
        }
        // Une permission non definie vaut refus : LuckPerms a repondu (comme HelperResolver).
        return user.getCachedData().getPermissionData().checkPermission(node).asBoolean();
    }

    /** Vrai si le joueur herite du groupe (directement ou non), null si le joueur est inconnu. */
    static Boolean inGroup(UUID uuid, String group) {
        User user = LuckPermsProvider.get().getUserManager().getUser(uuid);
        if (user == null) {
            return null;
        }
        // LuckPerms resout chaque groupe herite en permission group.<nom>.
        return user.getCachedData().getPermissionData().checkPermission("group." + group).asBoolean();
    }
}
