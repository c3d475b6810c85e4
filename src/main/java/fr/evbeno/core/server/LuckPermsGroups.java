/*
 * Writes the grade grants from config into LuckPerms groups. apply starts one asynchronous chain
 * per grant: it loads the group, or creates it when the grant asks for that, then sets weight,
 * prefix, permissions and meta, saves the group and yields one status line. The chains run
 * independently. The returned future completes once all of them have, pushes a network update when
 * a messaging service exists, and lists the status lines in grant order. If any chain fails, the
 * combined future fails and no list is produced.
 */
package fr.evbeno.core.server;

import fr.evbeno.core.config.GradesConfigFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.messaging.MessagingService;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.group.GroupManager;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeType;
import net.luckperms.api.node.types.MetaNode;
import net.luckperms.api.node.types.PrefixNode;
import net.luckperms.api.node.types.WeightNode;

/**
 * Ecrit les grants de la config directement dans les groupes LuckPerms.
 */
final class LuckPermsGroups {

    private LuckPermsGroups() {}

    /** Applique tous les grants ; le prefixe prend le poids du groupe comme priorite. */
    static CompletableFuture<List<String>> apply(List<GradesConfigFile.Grant> grants) {
        LuckPerms api = LuckPermsProvider.get();
        GroupManager groups = api.getGroupManager();
        List<CompletableFuture<String>> all = new ArrayList<>();
        for (GradesConfigFile.Grant grant : grants) {
            if (grant == null || grant.group == null || grant.group.isBlank()) continue;
            // Group names are trimmed and lowercased before lookup or creation.
            String name = grant.group.trim().toLowerCase(Locale.ROOT);
            CompletableFuture<Optional<Group>> load = grant.create
                    ? groups.createAndLoadGroup(name).thenApply(Optional::of)
                    : groups.loadGroup(name);
            all.add(load.thenCompose(found -> {
                if (found.isEmpty()) {
                    return CompletableFuture.completedFuture("§c" + name + " §7introuvable, rien ecrit.");
                }
                Group group = found.get();
                if (grant.weight != null) {
                    // Any existing weight is removed first, so the group holds a single weight
                    // node.
                    group.data().clear(NodeType.WEIGHT::matches);
                    group.data().add(WeightNode.builder(grant.weight).build());
                }
                if (grant.prefix != null && !grant.prefix.isBlank()) {
                    int priority = grant.weight == null ? 0 : grant.weight;
                    // Only prefixes at this same priority are replaced, and prefixes at other
                    // priorities remain. Example: weight 20 with prefix &6VIP replaces the group's
                    // priority-20 prefix.
                    group.data().clear(NodeType.PREFIX.predicate(n -> n.getPriority() == priority));
                    group.data().add(PrefixNode.builder(grant.prefix, priority).build());
                }
                int perms = 0;
                for (String node : grant.permissions) {
                    if (node == null || node.isBlank()) continue;
                    // Permissions are only ever added as true; nodes already on the group that no
                    // longer appear in the config are left in place.
                    group.data().add(Node.builder(node.trim()).value(true).build());
                    perms++;
                }
                int metas = 0;
                for (Map.Entry<String, String> e : grant.meta.entrySet()) {
                    String key = e.getKey();
                    if (key == null || key.isBlank() || e.getValue() == null) continue;
                    // An existing meta key is cleared whatever its case, so the write leaves a
                    // single node for that key.
                    group.data().clear(NodeType.META.predicate(m -> m.getMetaKey().equalsIgnoreCase(key)));
                    group.data().add(MetaNode.builder(key, e.getValue().trim()).build());
                    metas++;
                }
                // Copies into effectively final locals so the save callback can read the counts.
                final int p = perms, m = metas;
                return groups.saveGroup(group)
                        .thenApply(v -> "§a" + name + " §7: " + p + " permission(s), " + m + " meta(s).");
            }));
        }
        return CompletableFuture.allOf(all.toArray(new CompletableFuture[0])).thenApply(v -> {
            // Previent les autres instances du reseau que les groupes ont change.
            api.getMessagingService().ifPresent(MessagingService::pushUpdate);
            List<String> lines = new ArrayList<>();
            // join does not block here, because allOf has already completed every future.
            for (CompletableFuture<String> f : all) lines.add(f.join());
            return lines;
        });
    }
}
