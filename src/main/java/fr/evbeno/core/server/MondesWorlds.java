/*
 * Builds the world menu entries for one group, resources or building, from recraftmondes.json. It
 * falls back to the matching worlds.json list when that file is missing, unreadable or has no
 * mondes list. The file is read again on every entries call. Each world gets a display name and
 * icon from a fixed table. Its state comes from two checks: whether its dimension is loaded on
 * this server, and whether an optional exploration method, found once by reflection, lets the
 * player go there; both checks set the label color and the last tooltip line.
 */
package fr.evbeno.core.server;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.WorldsConfigFile;
import fr.evbeno.core.platform.Platform;

import java.io.IOException;
import java.io.Reader;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * La liste des mondes affiches dans le menu, lue depuis recraftmondes.json plutot qu'ecrite
 * dans worlds.json.
 *
 * worlds.json reste lu en repli (recraftmondes.json absent, ou fichier illisible).
 */
public final class MondesWorlds {

    private MondesWorlds() {}

    /**
     * Resolved once, when the class loads, inside the platform config directory.
     */
    private static final Path FILE = Platform.getConfigDir().resolve("recraftmondes.json");
    private static final Gson GSON = new Gson();

    /**
     * Mirrors the JSON root object; Gson fills fields by name.
     */
    private static final class File {
        List<Monde> mondes;
    }

    /** Champs lus de recraftmondes.json. */
    private static final class Monde {
        /**
         * A world matches a group only when this value is exactly ressources or construction, case
         * included. Fields absent from the JSON keep Java defaults, so largeur is 0 and reset is
         * false.
         */
        String groupe;      // ressources | construction
        String nom;         // nom technique : overworld, mars, bumblezone...
        String dimension;   // id de dimension, ce qui dit si le monde vit sur ce serveur
        int largeur;        // taille de la bordure en blocs (0 = non affichee)
        boolean reset;      // vrai = remis a neuf chaque jour
    }

    /** Apparence d'un monde connu : le nom affiche et l'icone du bouton. */
    private static final Map<String, String[]> LOOK = Map.ofEntries(
            Map.entry("overworld", new String[]{"Overworld", "minecraft:grass_block"}),
            Map.entry("nether", new String[]{"Nether", "minecraft:netherrack"}),
            Map.entry("end", new String[]{"End", "minecraft:end_stone"}),
            Map.entry("mars", new String[]{"Mars", "minecraft:red_sandstone"}),
            Map.entry("mercure", new String[]{"Mercure", "minecraft:basalt"}),
            Map.entry("lune", new String[]{"Lune", "minecraft:white_concrete_powder"}),
            Map.entry("glacio", new String[]{"Glacio", "minecraft:packed_ice"}),
            Map.entry("venus", new String[]{"Venus", "minecraft:yellow_terracotta"}),
            Map.entry("otherside", new String[]{"Otherside", "minecraft:sculk"}),
            Map.entry("graveyard", new String[]{"Graveyard", "minecraft:soul_soil"}),
            Map.entry("bumblezone", new String[]{"Bumblezone", "minecraft:honeycomb_block"}));

    /** Verification d'exploration de recraftmondes, cherchee une seule fois. */
    private static MethodHandle accessible;
    /**
     * Set once the lookup has been tried, so a failed lookup is not retried and accessible stays
     * null.
     */
    private static boolean looked;

    /**
     * Les mondes d'un groupe, dans l'ordre de recraftmondes.json. Vide si recraftmondes.json manque
     * et que worlds.json ne contient rien.
     */
    public static List<WorldsConfigFile.WorldEntry> entries(ServerPlayer player, boolean building) {
        // null here means fall back; an empty list, when the file exists but has no world for the
        // group, is returned as is.
        List<WorldsConfigFile.WorldEntry> fromMod = read(player, building ? "construction" : "ressources");
        if (fromMod != null) return fromMod;
        WorldsConfigFile cfg = ConfigManager.worlds();
        List<WorldsConfigFile.WorldEntry> list = building ? cfg.building : cfg.resources;
        // A missing list in worlds.json yields an immutable empty list.
        return list == null ? List.of() : list;
    }

    /** null = fichier absent ou illisible, l'appelant bascule alors sur worlds.json. */
    private static List<WorldsConfigFile.WorldEntry> read(ServerPlayer player, String groupe) {
        // An absent file falls back without any log line.
        if (!Files.isRegularFile(FILE)) return null;
        File f;
        try (Reader r = Files.newBufferedReader(FILE, StandardCharsets.UTF_8)) {
            f = GSON.fromJson(r, File.class);
        } catch (IOException | JsonParseException e) {
            EvbenoCore.LOGGER.warn("recraftmondes.json unreadable, worlds.json used instead: {}", e.getMessage());
            return null;
        }
        // A file holding only null, or an object without mondes, also falls back.
        if (f == null || f.mondes == null) return null;
        List<WorldsConfigFile.WorldEntry> out = new ArrayList<>();
        for (Monde m : f.mondes) {
            // Entries without a name are dropped, and the order follows the file.
            if (m == null || !groupe.equals(m.groupe) || m.nom == null || m.nom.isBlank()) continue;
            out.add(entry(player, groupe, m));
        }
        return out;
    }

    private static WorldsConfigFile.WorldEntry entry(ServerPlayer player, String groupe, Monde m) {
        String nom = m.nom.trim();
        String[] look = LOOK.get(nom.toLowerCase(Locale.ROOT));
        // Unknown names only get their first letter capitalized: aether shows as Aether.
        String name = look != null ? look[0] : Character.toUpperCase(nom.charAt(0)) + nom.substring(1);
        // A missing dimension id makes the world closed, while the exploration check counts it as
        // explored.
        boolean open = loaded(player.getServer(), m.dimension);
        boolean explored = accessible(player, m.dimension);

        WorldsConfigFile.WorldEntry e = new WorldsConfigFile.WorldEntry();
        // The &8 prefix greys the label whenever either check fails.
        e.label = (open && explored ? "" : "&8") + name;
        e.icon = look != null ? look[1] : "minecraft:stone";
        // The click command joins group and name, for example "ressources mars".
        e.command = groupe + " " + nom;
        e.asServer = false;

        List<String> tips = new ArrayList<>();
        tips.add("ressources".equals(groupe) ? "&7Monde de ressources, a miner librement." : "&7Monde de construction, jamais remis a zero.");
        if (m.largeur > 0) tips.add("&7Bordure : &f" + m.largeur + " &7blocs de large");
        if (m.reset) tips.add("&eRemis a neuf chaque jour a 5 h, n'y laisse rien.");
        // Closed takes precedence over unexplored, so a world that is not loaded always says
        // unavailable.
        if (!open) tips.add("&cIndisponible pour le moment");
        else if (!explored) tips.add("&cRejoins ce monde une premiere fois par tes propres moyens pour t'y teleporter");
        else tips.add("&aClique pour y aller");
        e.tooltip = tips;
        return e;
    }

    private static boolean accessible(ServerPlayer player, String dimension) {
        MethodHandle h = accessibleHandle();
        if (h == null || dimension == null) return true;   // recraftmondes absent : rien ne se ferme
        try {
            // Any exception from the call, including a result that cannot be cast to boolean, is
            // logged and treated as accessible.
            return (boolean) h.invoke(player, dimension);
        } catch (Throwable t) {
            EvbenoCore.LOGGER.warn("recraftmondes exploration check failed for {}: {}", dimension, t.toString());
            return true;
        }
    }

    /**
     * Synchronized, so concurrent first calls do only one lookup; later calls return the cached
     * handle, or null when it was not found.
     */
    private static synchronized MethodHandle accessibleHandle() {
        if (looked) return accessible;
        looked = true;
        try {
            Class<?> c = Class.forName("fr.evbeno.mondes.Explorations");
            // Needs a public static method taking ServerPlayer and String and returning boolean;
            // any other signature counts as not found.
            accessible = MethodHandles.publicLookup().findStatic(c, "accessible",
                    MethodType.methodType(boolean.class, ServerPlayer.class, String.class));
        } catch (ReflectiveOperationException e) {
            EvbenoCore.LOGGER.info("recraftmondes exploration lock not found, every world shows open");
        }
        return accessible;
    }

    private static boolean loaded(MinecraftServer server, String dimension) {
        if (server == null || dimension == null) return false;
        ResourceLocation id = ResourceLocation.tryParse(dimension);
        // A dimension id that fails to parse, or that names no level loaded on the server, reports
        // the world as closed.
        return id != null && server.getLevel(ResourceKey.create(Registries.DIMENSION, id)) != null;
    }
}
