package fr.evbeno.core.data;

import com.mojang.authlib.GameProfile;

import fr.evbeno.core.config.DataSourcesConfigFile;
import fr.evbeno.core.util.NumberFormatter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;

/**
 * Lecteur des NBT geres par des mods tiers. Les donnees sont relues depuis la source via
 * {@link NbtDatReader}.
 */
public final class ExternalData {

    private ExternalData() {}

    /** Une ligne de classement : UUID (nullable si on ne l'a pas), nom, valeur. */
    public record Entry(@Nullable UUID id, String name, long value) {}

    /** Position {@code 1-based} : {@code -1} si absent. */
    public record Rank(int rank, long value) {}

    /** Lit {@code listKey} dans le {@code file}, trie par valeur desc et resout les noms. */
    public static List<Entry> leaderboardSorted(MinecraftServer server, DataSourcesConfigFile.Leaderboard cfg) {
        List<Entry> out = new ArrayList<>();
        CompoundTag data = NbtDatReader.read(server, cfg.file);
        if (data == null) return out;
        // A missing key, or a list of another tag type, gives an empty list and so an empty
        // result.
        ListTag list = data.getList(cfg.listKey, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.getCompound(i);
            long value = readNumber(c, cfg.valueKey, cfg.valueType);
            UUID id = readId(c, cfg.idKey, cfg.idType);
            // nameKey wins when present. Otherwise the name is looked up from the UUID.
            String name = c.contains(cfg.nameKey) ? c.getString(cfg.nameKey) : resolveName(server, id);
            out.add(new Entry(id, name, value));
        }
        // The sort is stable, so ties keep their order from the file.
        out.sort(Comparator.comparingLong(Entry::value).reversed());
        return out;
    }

    /** Position d'un joueur dans une liste deja triee ({@link #leaderboardSorted}). */
    public static Rank rankIn(List<Entry> sorted, UUID player) {
        // Ranks are 1-based. A player who is not found gets -1 with value 0.
        for (int i = 0; i < sorted.size(); i++) {
            if (player.equals(sorted.get(i).id())) return new Rank(i + 1, sorted.get(i).value());
        }
        return new Rank(-1, 0);
    }

    /**
     * Valeur d'un joueur dans {@code key}, formatee.
     * <ul>
     *   <li>par defaut -- liste de compounds, la ligne du joueur donne {@code valueKey} ;</li>
     *   <li>{@code INT_ARRAY_MAP} -- somme du tableau d'entiers range sous l'UUID du joueur.</li>
     * </ul>
     * {@code fallback} si le fichier est illisible ou si le joueur n'a aucune valeur ; vide sans fichier.
     */
    public static String playerStat(MinecraftServer server, DataSourcesConfigFile.StatSource cfg, UUID player) {
        // No file configured gives an empty string, not the fallback.
        if (cfg.file == null || cfg.file.isBlank()) return "";
        CompoundTag data = NbtDatReader.read(server, cfg.file);
        if (data == null) return cfg.fallback;
        Long raw;
        if ("INT_ARRAY_MAP".equalsIgnoreCase(cfg.format)) {
            raw = readIntArrayMap(data, cfg, player);
        } else {
            raw = readList(data, cfg, player);
        }
        if (raw == null) return cfg.fallback;
        // A divideBy of 0 or below is treated as 1.
        int div = Math.max(1, cfg.divideBy);
        if (div > 1) {
            // With a divisor, the value always has two decimals with a dot and ignores abbreviate.
            // For example, 12345 with divideBy 100 gives "123.45".
            double scaled = (double) raw.longValue() / div;
            return String.format(Locale.US, "%.2f", scaled) + cfg.suffix;
        }
        return NumberFormatter.format(raw, cfg.abbreviate) + cfg.suffix;
    }

    /**
     * Le compound contenant la derniere composante de {@code key} : la racine pour {@code a},
     * {@code data} pour {@code data/a}.
     */
    private static CompoundTag parentOf(CompoundTag root, String path) {
        CompoundTag cur = root;
        String rest = path == null ? "" : path;
        int slash;
        // A missing intermediate compound reads as empty, so a bad path yields no value rather
        // than an exception.
        while ((slash = rest.indexOf('/')) >= 0) {
            cur = cur.getCompound(rest.substring(0, slash));
            rest = rest.substring(slash + 1);
        }
        return cur;
    }

    /** La derniere composante d'un chemin NBT au slash : {@code data/a} devient {@code a}. */
    private static String leafOf(String path) {
        if (path == null) return "";
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }

    /** {@code valueKey} de la ligne du joueur, ou {@code null}. */
    @Nullable
    private static Long readList(CompoundTag data, DataSourcesConfigFile.StatSource cfg, UUID player) {
        ListTag list = parentOf(data, cfg.key).getList(leafOf(cfg.key), Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.getCompound(i);
            UUID id = readId(c, cfg.idKey, cfg.idType);
            if (player.equals(id)) return readNumber(c, cfg.valueKey, cfg.valueType);
        }
        return null;
    }

    /** Somme de la {@code int[]} du joueur, ou {@code null}. */
    @Nullable
    private static Long readIntArrayMap(CompoundTag data, DataSourcesConfigFile.StatSource cfg, UUID player) {
        CompoundTag map = parentOf(data, cfg.key).getCompound(leafOf(cfg.key));
        String key = player.toString();
        // An absent player gives null and so the fallback. A present but empty array gives 0.
        if (!map.contains(key)) return null;
        int[] arr = map.getIntArray(key);
        long sum = 0;
        // Summed as a long so that many large ints do not overflow.
        for (int v : arr) sum += v;
        return sum;
    }

    private static long readNumber(CompoundTag c, String key, String type) {
        // Only "int" reads an int. Any other type, including null, reads a long.
        return "int".equalsIgnoreCase(type) ? c.getInt(key) : c.getLong(key);
    }

    @Nullable
    private static UUID readId(CompoundTag c, String idKey, String idType) {
        // A malformed UUID string gives null, so the row matches no player.
        try {
            if ("string".equalsIgnoreCase(idType)) {
                return c.contains(idKey) ? UUID.fromString(c.getString(idKey)) : null;
            }
            // hasUUID verifie la presence du UUID avant lecture.
            return c.hasUUID(idKey) ? c.getUUID(idKey) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String resolveName(MinecraftServer server, @Nullable UUID id) {
        if (id == null) return "???";
        // Falls back to the first 8 characters of the UUID.
        String fallback = id.toString().substring(0, 8);
        return server.getProfileCache() == null ? fallback
                : server.getProfileCache().get(id).map(GameProfile::getName).orElse(fallback);
    }
}
