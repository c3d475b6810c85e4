// Stand-in for the LuckPerms mod behind its served API (net.luckperms:api): users and groups kept in
// memory with their nodes (permissions, inheritance, prefixes, weights, meta), seeded from
// <game>/luckperms.json and written back on save. Only the API members the mod calls answer; the API
// objects are dynamic proxies over this plain state. Registered so that LuckPermsProvider.get() answers.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.messaging.MessagingService;
import net.luckperms.api.model.data.DataMutateResult;
import net.luckperms.api.model.data.NodeMap;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.group.GroupManager;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.ChatMetaType;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeBuilder;
import net.luckperms.api.node.NodeBuilderRegistry;
import net.luckperms.api.node.types.InheritanceNode;
import net.luckperms.api.node.types.MetaNode;
import net.luckperms.api.node.types.PermissionNode;
import net.luckperms.api.node.types.PrefixNode;
import net.luckperms.api.node.types.SuffixNode;
import net.luckperms.api.node.types.WeightNode;
import net.luckperms.api.util.Tristate;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class LuckPermsStandIn {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /** The node kinds the mod writes or reads. */
    enum Kind { PERMISSION, INHERITANCE, PREFIX, SUFFIX, META, WEIGHT }

    /** One node: permission key or group name, meta key and value, prefix or suffix and priority, or weight. */
    record NodeData(Kind kind, String name, String text, int number, boolean value) {
        String key() {
            return switch (kind) {
                case PERMISSION -> name;
                case INHERITANCE -> "group." + name;
                case PREFIX -> "prefix." + number + "." + text;
                case SUFFIX -> "suffix." + number + "." + text;
                case META -> "meta." + name.replace(".", "\\.") + "." + text.replace(".", "\\.");
                case WEIGHT -> "weight." + number;
            };
        }
    }

    /** A user or a group: its name (a group's name, a user's name or UUID) and its own nodes. */
    static final class Holder {
        final String name;
        final boolean group;
        final List<NodeData> nodes = new ArrayList<>();

        Holder(String name, boolean group) {
            this.name = name;
            this.group = group;
        }

        int weight() {
            return nodes.stream().filter(n -> n.kind == Kind.WEIGHT).mapToInt(NodeData::number).max().orElse(0);
        }

        @Override
        public String toString() {
            return (group ? "Group " : "User ") + name;
        }
    }

    private final Path file;
    private final Map<String, Holder> groups = new LinkedHashMap<>();
    private final Map<String, Holder> users = new LinkedHashMap<>();
    /** How many times an update was pushed to the other servers. */
    public int pushes;

    private LuckPermsStandIn(Path file) {
        this.file = file;
    }

    /** Installs the stand-in, as if the LuckPerms mod were there, when the seed file exists. */
    public static LuckPermsStandIn installIfPresent(Path file) throws IOException {
        return Files.isRegularFile(file) ? install(file) : null;
    }

    /** Reads the seed file and registers the stand-in with LuckPermsProvider. */
    public static LuckPermsStandIn install(Path file) throws IOException {
        LuckPermsStandIn lp = new LuckPermsStandIn(file);
        lp.read(JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject());
        try {
            Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
            register.setAccessible(true);
            register.invoke(null, lp.api());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("LuckPermsProvider.register", e);
        }
        return lp;
    }

    // ---- the seed file: {"groups": {name: {...}}, "users": {name or uuid: {...}}} ----

    private static final class Seed {
        Integer weight;
        String prefix;
        List<String> parents = new ArrayList<>();
        Map<String, Boolean> permissions = new LinkedHashMap<>();
        Map<String, String> meta = new LinkedHashMap<>();
    }

    private void read(JsonObject json) {
        readAll(json.getAsJsonObject("groups"), groups, true);
        readAll(json.getAsJsonObject("users"), users, false);
        groups.computeIfAbsent("default", n -> new Holder(n, true));
    }

    private static void readAll(JsonObject part, Map<String, Holder> into, boolean group) {
        if (part == null) return;
        for (String name : part.keySet()) {
            Seed s = GSON.fromJson(part.get(name), Seed.class);
            String key = group ? name.toLowerCase(Locale.ROOT) : name;
            Holder h = into.computeIfAbsent(key, n -> new Holder(n, group));
            if (s.weight != null) h.nodes.add(new NodeData(Kind.WEIGHT, null, null, s.weight, true));
            if (s.prefix != null) {
                h.nodes.add(new NodeData(Kind.PREFIX, null, s.prefix, s.weight == null ? 0 : s.weight, true));
            }
            if (s.parents != null) s.parents.forEach(p -> h.nodes.add(inherit(p)));
            if (s.permissions != null) s.permissions.forEach((k, v) -> h.nodes.add(parseKey(k, v)));
            if (s.meta != null) s.meta.forEach((k, v) -> h.nodes.add(new NodeData(Kind.META, k, v, 0, true)));
        }
    }

    /** Writes every group and user back to the seed file. */
    private synchronized void save() {
        JsonObject out = new JsonObject();
        out.add("groups", writeAll(groups));
        out.add("users", writeAll(users));
        try {
            Files.writeString(file, GSON.toJson(out), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("LuckPerms stand-in save", e);
        }
    }

    private static JsonObject writeAll(Map<String, Holder> from) {
        JsonObject out = new JsonObject();
        for (Holder h : from.values()) {
            Seed s = new Seed();
            for (NodeData n : h.nodes) {
                switch (n.kind) {
                    case WEIGHT -> s.weight = n.number;
                    case PREFIX -> s.prefix = n.text;
                    case INHERITANCE -> s.parents.add(n.name);
                    case PERMISSION -> s.permissions.put(n.name, n.value);
                    case SUFFIX -> s.permissions.put(n.key(), n.value);
                    case META -> s.meta.put(n.name, n.text);
                }
            }
            out.add(h.name, GSON.toJsonTree(s));
        }
        return out;
    }

    private static NodeData inherit(String group) {
        return new NodeData(Kind.INHERITANCE, group.toLowerCase(Locale.ROOT), null, 0, true);
    }

    /** A node from its key, as Node.builder(key) reads it: group.x is inheritance, suffix.priority.text a suffix, the rest a permission. */
    private static NodeData parseKey(String key, boolean value) {
        // Only group. and suffix. keys get their own kind here. A prefix., meta. or weight. key
        // becomes a plain permission node, whereas LuckPerms's Node.builder(key) builds the
        // matching typed node for those keys too.
        if (key.startsWith("group.")) {
            return new NodeData(Kind.INHERITANCE, key.substring(6).toLowerCase(Locale.ROOT), null, 0, value);
        }
        int dot = key.indexOf('.', 7);
        if (key.startsWith("suffix.") && dot > 0) {
            return new NodeData(Kind.SUFFIX, null, key.substring(dot + 1), Integer.parseInt(key.substring(7, dot)), value);
        }
        return new NodeData(Kind.PERMISSION, key, null, 0, value);
    }

    // ---- resolution: the holder, then its groups by weight, depth first ----

    private List<Holder> chain(Holder start) {
        Set<Holder> seen = new LinkedHashSet<>();
        walk(start, seen);
        return new ArrayList<>(seen);
    }

    private void walk(Holder h, Set<Holder> seen) {
        if (!seen.add(h)) return;
        h.nodes.stream().filter(n -> n.kind == Kind.INHERITANCE && n.value)
                .map(n -> groups.get(n.name)).filter(g -> g != null)
                .sorted(Comparator.comparingInt(Holder::weight).reversed())
                .forEach(g -> walk(g, seen));
    }

    private Tristate check(Holder h, String permission) {
        for (Holder in : chain(h)) {
            if (in.group && in != h && permission.equalsIgnoreCase("group." + in.name)) return Tristate.TRUE;
            for (NodeData n : in.nodes) {
                if (n.kind == Kind.PERMISSION && n.name.equalsIgnoreCase(permission)) return Tristate.of(n.value);
            }
        }
        return Tristate.UNDEFINED;
    }

    private Map<String, List<String>> meta(Holder h) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        for (Holder in : chain(h)) {
            for (NodeData n : in.nodes) {
                if (n.kind == Kind.META && n.value) out.computeIfAbsent(n.name, k -> new ArrayList<>()).add(n.text);
            }
        }
        out.replaceAll((k, v) -> Collections.unmodifiableList(v));
        return Collections.unmodifiableMap(out);
    }

    /** A loaded user: from the seed, else any online player (LuckPerms loads each on login, in "default"). */
    private synchronized Holder user(UUID id) {
        Holder h = users.get(id.toString());
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer online = server == null ? null : server.getPlayerList().getPlayer(id);
        if (h == null && online != null) {
            String name = online.getGameProfile().getName();
            h = users.get(name);
            if (h == null) {
                h = new Holder(name, false);
                h.nodes.add(inherit("default"));
                users.put(name, h);
            }
        }
        return h;
    }

    // ---- the "lp user <name> meta" command (LpCommand) ----

    /** A user by name: the online player's (loaded as at login), else one from the seed; null when none. */
    synchronized Holder user(String name) {
        ServerPlayer online = ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayerByName(name);
        if (online != null) return user(online.getUUID());
        return users.values().stream().filter(h -> h.name.equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** Sets the user's suffix at that priority (text null: clears every suffix), then writes the file back. */
    void setSuffix(Holder h, int priority, String text) {
        synchronized (this) {
            h.nodes.removeIf(n -> n.kind == Kind.SUFFIX && (text == null || n.number == priority));
            if (text != null) h.nodes.add(new NodeData(Kind.SUFFIX, null, text, priority, true));
        }
        save();
    }

    /** The user's prefixes, suffixes (priority "text", own then inherited) and meta, one line each. */
    synchronized List<String> metaInfo(Holder h) {
        List<String> prefixes = new ArrayList<>(), suffixes = new ArrayList<>();
        for (Holder in : chain(h)) {
            for (NodeData n : in.nodes) {
                if (n.kind == Kind.PREFIX) prefixes.add(n.number + " \"" + n.text + "\"");
                if (n.kind == Kind.SUFFIX) suffixes.add(n.number + " \"" + n.text + "\"");
            }
        }
        return List.of("Prefixes of " + h.name + ": " + (prefixes.isEmpty() ? "none" : String.join(", ", prefixes)),
                "Suffixes of " + h.name + ": " + (suffixes.isEmpty() ? "none" : String.join(", ", suffixes)),
                "Meta of " + h.name + ": " + (meta(h).isEmpty() ? "none" : meta(h).toString()));
    }

    // ---- the API objects ----

    private LuckPerms api() {
        UserManager userManager = proxy(UserManager.class, "UserManager", (self, name, a) -> switch (name) {
            case "getUser" -> a[0] instanceof UUID id && user(id) != null ? user(id, user(id)) : null;
            default -> NONE;
        });
        GroupManager groupManager = proxy(GroupManager.class, "GroupManager", (self, name, a) -> switch (name) {
            case "getGroup" -> Optional.ofNullable(groups.get(lower(a[0]))).map(this::group).orElse(null);
            case "loadGroup" -> CompletableFuture.completedFuture(
                    Optional.ofNullable(groups.get(lower(a[0]))).map(this::group));
            case "createAndLoadGroup" -> CompletableFuture.completedFuture(
                    group(groups.computeIfAbsent(lower(a[0]), n -> new Holder(n, true))));
            case "saveGroup" -> {
                // saveGroup writes every group and every user back to the seed file and returns an
                // already completed future, where LuckPerms saves just that group to its storage.
                save();
                yield CompletableFuture.completedFuture(null);
            }
            default -> NONE;
        });
        MessagingService messaging = proxy(MessagingService.class, "MessagingService", (self, name, a) -> switch (name) {
            case "getName" -> "stand-in";
            case "pushUpdate" -> {
                // Nothing is sent anywhere: pushUpdate only counts the push and prints a console
                // line, whereas LuckPerms sends an update message to the other servers through its
                // messaging service.
                pushes++;
                Out.line("[console] LuckPerms: update pushed to the network");
                yield null;
            }
            default -> NONE;
        });
        NodeBuilderRegistry builders = proxy(NodeBuilderRegistry.class, "NodeBuilderRegistry", (self, name, a) -> switch (name) {
            case "forKey" -> builder(NodeBuilder.class, parseKey((String) a[0], true));
            case "forPrefix" -> builder(PrefixNode.Builder.class, new NodeData(Kind.PREFIX, null, "", 0, true));
            case "forMeta" -> builder(MetaNode.Builder.class, new NodeData(Kind.META, "", "", 0, true));
            case "forWeight" -> builder(WeightNode.Builder.class, new NodeData(Kind.WEIGHT, null, null, 0, true));
            case "forInheritance" -> builder(InheritanceNode.Builder.class, new NodeData(Kind.INHERITANCE, "", null, 0, true));
            default -> NONE;
        });
        return proxy(LuckPerms.class, "LuckPerms", (self, name, a) -> switch (name) {
            case "getServerName" -> "stand-in";
            case "getUserManager" -> userManager;
            case "getGroupManager" -> groupManager;
            case "getMessagingService" -> Optional.of(messaging);
            case "getNodeBuilderRegistry" -> builders;
            default -> NONE;
        });
    }

    private static String lower(Object name) {
        return ((String) name).trim().toLowerCase(Locale.ROOT);
    }

    private Group group(Holder h) {
        return proxy(Group.class, h, (self, name, a) -> switch (name) {
            case "getName" -> h.name;
            case "getWeight" -> h.nodes.stream().anyMatch(n -> n.kind == Kind.WEIGHT)
                    ? java.util.OptionalInt.of(h.weight()) : java.util.OptionalInt.empty();
            default -> holder(h, name, a);
        });
    }

    private User user(UUID id, Holder h) {
        return proxy(User.class, h, (self, name, a) -> switch (name) {
            case "getUniqueId" -> id;
            case "getUsername" -> h.name;
            default -> holder(h, name, a);
        });
    }

    /** What users and groups share: their node map and their cached (resolved) data. */
    private Object holder(Holder h, String name, Object[] a) {
        return switch (name) {
            case "getFriendlyName", "getIdentifier" -> h.name;
            case "data" -> proxy(NodeMap.class, "NodeMap of " + h, (self, n, args) -> switch (n) {
                case "add" -> {
                    NodeData d = data((Node) args[0]);
                    synchronized (this) {
                        if (h.nodes.contains(d)) yield DataMutateResult.FAIL_ALREADY_HAS;
                        h.nodes.removeIf(o -> o.kind == d.kind && o.key().equals(d.key()));
                        h.nodes.add(d);
                    }
                    yield DataMutateResult.SUCCESS;
                }
                case "clear" -> {
                    @SuppressWarnings("unchecked")
                    Predicate<Node> test = args.length == 0 ? x -> true : (Predicate<Node>) args[args.length - 1];
                    synchronized (this) {
                        h.nodes.removeIf(d -> test.test(node(d)));
                    }
                    yield null;
                }
                case "toCollection" -> h.nodes.stream().map(this::node).toList();
                default -> NONE;
            });
            case "getNodes" -> h.nodes.stream().map(this::node).toList();
            case "getCachedData" -> proxy(CachedDataManager.class, "CachedData of " + h, (self, n, args) -> switch (n) {
                case "getPermissionData" -> proxy(CachedPermissionData.class, "Permissions of " + h,
                        (s, m, x) -> m.equals("checkPermission") ? check(h, (String) x[0]) : NONE);
                case "getMetaData" -> proxy(CachedMetaData.class, "Meta of " + h,
                        (s, m, x) -> m.equals("getMeta") ? meta(h) : NONE);
                default -> NONE;
            });
            default -> NONE;
        };
    }

    private static NodeData data(Node node) {
        return (NodeData) ((Handler) Proxy.getInvocationHandler(node)).identity;
    }

    /** A node object over its data, of the API type of its kind. */
    private Node node(NodeData d) {
        Class<? extends Node> type = switch (d.kind) {
            case PERMISSION -> PermissionNode.class;
            case INHERITANCE -> InheritanceNode.class;
            case PREFIX -> PrefixNode.class;
            case SUFFIX -> SuffixNode.class;
            case META -> MetaNode.class;
            case WEIGHT -> WeightNode.class;
        };
        return proxy(type, d, (self, name, a) -> switch (name) {
            case "getKey" -> d.key();
            case "getValue" -> d.value;
            case "getPermission" -> d.name;
            case "getGroupName" -> d.name;
            case "getMetaKey" -> d.name;
            case "getMetaValue" -> d.text;
            case "getPriority", "getWeight" -> d.number;
            case "getMetaType" -> ChatMetaType.PREFIX;
            // No node here ever expires, since the builders take no expiry.
            case "hasExpiry" -> false;
            default -> NONE;
        });
    }

    /** A node builder: each setter gives a new builder over the changed data; build() gives the node. */
    private <B> B builder(Class<B> type, NodeData d) {
        return proxy(type, d, (self, name, a) -> switch (name) {
            case "value" -> a[0] instanceof Boolean b
                    ? builder(type, new NodeData(d.kind, d.name, d.text, d.number, b))
                    : builder(type, new NodeData(d.kind, d.name, (String) a[0], d.number, d.value));
            case "key" -> builder(type, new NodeData(d.kind, (String) a[0], d.text, d.number, d.value));
            case "prefix" -> builder(type, new NodeData(d.kind, d.name, (String) a[0], d.number, d.value));
            case "priority", "weight" -> builder(type, new NodeData(d.kind, d.name, d.text, (Integer) a[0], d.value));
            case "group" -> builder(type, new NodeData(d.kind, lower(a[0]), d.text, d.number, d.value));
            case "build" -> node(d);
            default -> NONE;
        });
    }

    // ---- proxies: only the members answered above; default methods run as written in the API ----

    private static final Object NONE = new Object();

    @FunctionalInterface
    private interface Calls {
        Object call(Object self, String name, Object[] args) throws Throwable;
    }

    private record Handler(Class<?> type, Object identity, Calls calls) implements InvocationHandler {
        @Override
        public Object invoke(Object self, Method m, Object[] a) throws Throwable {
            Object[] args = a == null ? new Object[0] : a;
            switch (m.getName()) {
                case "equals" -> {
                    if (args.length == 1) {
                        return args[0] != null && Proxy.isProxyClass(args[0].getClass())
                                && Proxy.getInvocationHandler(args[0]) instanceof Handler h
                                && h.identity.equals(identity);
                    }
                }
                case "hashCode" -> {
                    return identity.hashCode();
                }
                case "toString" -> {
                    return identity.toString();
                }
                default -> {
                }
            }
            Object r = calls.call(self, m.getName(), args);
            if (r != NONE) return r;
            if (m.isDefault()) return InvocationHandler.invokeDefault(self, m, a);
            // Any API member that is neither answered above nor a default method throws here,
            // unlike LuckPerms, which implements the whole interface.
            throw new UnsupportedOperationException("LuckPerms stand-in: " + type.getSimpleName() + "." + m.getName());
        }
    }

    private static <T> T proxy(Class<T> type, Object identity, Calls calls) {
        return type.cast(Proxy.newProxyInstance(LuckPermsStandIn.class.getClassLoader(), new Class<?>[] {type},
                new Handler(type, identity, calls)));
    }
}
