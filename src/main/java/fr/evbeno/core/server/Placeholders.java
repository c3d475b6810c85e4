package fr.evbeno.core.server;

import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.DataSourcesConfigFile;
import fr.evbeno.core.data.ExternalData;
import fr.evbeno.core.util.NumberFormatter;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Reservoir de variables texte partage par les systemes d'affichage.
 *
 * <p>Tout part d'UN moteur de remplacement : {@link #apply}. Les valeurs sont lues
 * sur des sources directes (joueur, serveur) ; les classements sont gardes EN CACHE
 * jusqu'au prochain {@link #sample}.</p>
 */
public final class Placeholders {
    private Placeholders() {}

    /** Variables posees par d'autres systemes (qui tiendraient a jour la valeur). */
    private static final Map<String, Supplier<String>> EXTRA = new ConcurrentHashMap<>();

    /** Classement deja lu, tenu en cache (jamais relu a chaque rendu). */
    private record Cached(long readAtNanos, List<ExternalData.Entry> entries) {}
    private static final Map<String, Cached> BOARDS = new ConcurrentHashMap<>();

    /** Mesure de TPS rafraichie par {@link #sample}. */
    private static long tpsRefNanos = System.nanoTime();
    private static int tpsRefTick = 0;
    private static double tps = 20.0;

    /** Declare une variable dont un autre systeme tient la valeur a jour. */
    public static void provide(String key, Supplier<String> value) {
        EXTRA.put(key.toLowerCase(Locale.ROOT), value);
    }

    /** Rafraichit l'echantillonnage (TPS, caches). */
    public static void sample(MinecraftServer server) {
        long now = System.nanoTime();
        int tick = server.getTickCount();
        long dt = now - tpsRefNanos;
        int dticks = tick - tpsRefTick;
        // The rate is only recomputed after more than one second with ticks elapsed. For example,
        // 40 ticks over 2.5e9 ns gives 16.0, and it is capped at 20.
        if (dt > 1_000_000_000L && dticks > 0) {
            tps = Math.min(20.0, dticks * 1e9 / dt);
            tpsRefNanos = now;
            tpsRefTick = tick;
        }
        // Each board is read at most once per sample interval. The next render after a sample
        // reloads it.
        BOARDS.clear();                // les classements en cache vieillissent a chaque passage
    }

    /**
     * Applique les remplacements en propageant le joueur s'il y en a un
     * ({@code %player%}).
     */
    public static String apply(MinecraftServer server, String text) {
        return apply(server, null, text);
    }

    public static String apply(ServerPlayer player, String text) {
        return apply(player.server, player, text);
    }

    public static String apply(MinecraftServer server, ServerPlayer player,
            String text) {
        // A null text is returned as null.
        if (text == null || text.indexOf('%') < 0) {          // rapide si rien a faire
            return text;
        }
        Matcher m = TOKEN.matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String key = m.group(1).toLowerCase(Locale.ROOT);
            String value = resolve(server, player, key);
            // Inconnue => on garde le texte tel quel, pas de "null" qui s'affiche.
            m.appendReplacement(out,
                    Matcher.quoteReplacement(value != null ? value : m.group(0)));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String resolve(MinecraftServer server, ServerPlayer player,
            String key) {
        // Provided variables are checked first, so they override built-in keys such as "online" or
        // "time".
        Supplier<String> extra = EXTRA.get(key);
        if (extra != null) {
            try {
                return extra.get();
            } catch (Exception ignored) {
                return null;
            }
        }
        return switch (key) {
            case "online" -> String.valueOf(server.getPlayerCount());
            case "max" -> String.valueOf(server.getMaxPlayers());
            case "tps" -> String.format(Locale.ROOT, "%.1f", tps);
            case "date" -> LocalDateTime.now().format(DATE);
            case "heure", "time" -> LocalDateTime.now().format(TIME);
            case "season_day" -> seasonDay();
            // Without a player the token stays as written.
            case "player" -> player != null ? player.getGameProfile().getName() : null;
            default -> {
                // top_<id>_<rang> / topname_ / topvalue_<id>_<rang> : une place du
                // classement, lue dans le cache.
                if (key.startsWith("top_") || key.startsWith("topname_")
                        || key.startsWith("topvalue_")) {
                    yield top(server, key);
                }
                yield null;
            }
        };
    }

    /** Jour de la saison (date de debut lue dans la config des hologrammes). */
    private static String seasonDay() {
        String start = ConfigManager.holograms().seasonStart;
        if (start == null || start.isBlank()) {
            return null;
        }
        try {
            long days = ChronoUnit.DAYS.between(
                    LocalDate.parse(start.trim()),
                    LocalDate.now());
            // The start date itself is day 1 and three days later is day 4. Dates before the start
            // also give 1.
            return String.valueOf(Math.max(0, days) + 1);
        } catch (Exception e) {
            return null;
        }
    }

    private static String top(MinecraftServer server, String key) {
        // top_<id>_<rang>  topname_<id>_<rang>  topvalue_<id>_<rang>
        String rest = key.substring(key.indexOf('_') + 1);
        int sep = rest.lastIndexOf('_');
        // A value of 0 means an empty board id and -1 means no rank part. Both leave the token
        // unchanged.
        if (sep <= 0) {
            return null;
        }
        String boardId = rest.substring(0, sep);
        int rank;
        try {
            rank = Integer.parseInt(rest.substring(sep + 1));
        } catch (NumberFormatException e) {
            return null;
        }
        // Ranks are 1-based, so rank 1 reads index 0.
        if (rank < 1) {
            return null;
        }
        DataSourcesConfigFile.Leaderboard cfg = board(boardId);
        if (cfg == null) {
            return null;
        }
        List<ExternalData.Entry> entries = entries(server, boardId, cfg);
        if (entries.size() < rank) {
            return key.startsWith("topvalue_") ? "-" : "-";
        }
        ExternalData.Entry entry = entries.get(rank - 1);
        String value = NumberFormatter.format(entry.value(), cfg.abbreviate) + cfg.valueSuffix;
        if (key.startsWith("topname_")) {
            return entry.name();
        }
        if (key.startsWith("topvalue_")) {
            return value;
        }
        return entry.name() + " " + value;
    }

    private static DataSourcesConfigFile.Leaderboard board(String id) {
        for (DataSourcesConfigFile.Leaderboard b : ConfigManager.dataSources().leaderboards) {
            if (id.equalsIgnoreCase(b.id)) {
                return b;
            }
        }
        return null;
    }

    private static List<ExternalData.Entry> entries(MinecraftServer server, String id,
            DataSourcesConfigFile.Leaderboard cfg) {
        Cached cached = BOARDS.get(id);
        if (cached != null) {
            return cached.entries();
        }
        List<ExternalData.Entry> entries = ExternalData.leaderboardSorted(server, cfg);
        BOARDS.put(id, new Cached(System.nanoTime(), entries));
        return entries;
    }

    /** %nom% ou %module.cle%. */
    private static final Pattern TOKEN = Pattern.compile("%([A-Za-z0-9_.:-]+)%");

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
}
