package fr.evbeno.core.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.util.DataFiles;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

/**
 * Classements par periode construits a partir de classements cumulatifs : on prend une baseline
 * au debut de chaque periode, seules les progressions depuis comptent.
 *
 * <p>La premiere lecture d'une periode prend les valeurs actuelles pour depart ; la baseline change
 * au premier affichage d'une periode nouvelle.</p>
 */
public final class BoardPeriods {

    public static final String ALL_TIME = "ALL_TIME";
    public static final String WEEKLY = "WEEKLY";
    public static final String MONTHLY = "MONTHLY";

    private static final String FILE = "recraftcore_boards.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Loaded on first use, then served from memory until clearCache drops it.
     */
    private static State state;

    private BoardPeriods() {}

    /** Etat persiste : une baseline par id de tableau. */
    public static class State {
        public Map<String, Baseline> boards = new HashMap<>();
    }

    /** Une baseline = la periode a laquelle elle a ete prise + la valeur de depart par UUID. */
    public static class Baseline {
        public String period = "";
        public Map<String, Long> values = new HashMap<>();
    }

    /**
     * Convertit un classement cumulatif en classement de periode, avec remise a zero si la periode a
     * change. {@code period} vide ou inconnu : entrees renvoyees telles quelles.
     *
     * <p>Ne sont gardes que ceux qui ont progresse depuis le debut de la periode.</p>
     */
    public static List<ExternalData.Entry> apply(MinecraftServer server, String boardId, String period,
                                                 List<ExternalData.Entry> entries) {
        String key = periodKey(period);
        // ALL_TIME or an unknown period returns the input list as is: not sorted by this method,
        // and including zero values.
        if (key.isEmpty()) return entries;
        State current = load(server);
        Baseline baseline = current.boards.computeIfAbsent(boardId, k -> new Baseline());
        // A new board or a changed period key takes a snapshot of the current values. On that
        // first call every delta is 0, so the result is empty.
        if (!key.equals(baseline.period)) {
            baseline.period = key;
            baseline.values = new HashMap<>();
            for (ExternalData.Entry entry : entries) {
                // Entries without a UUID are not stored, so their baseline stays 0 and their whole
                // cumulative value counts as progress.
                if (entry.id() != null) baseline.values.put(entry.id().toString(), entry.value());
            }
            save(server, current);
            EvbenoCore.LOGGER.info("[EvbenoCore] Tableau {} : nouvelle periode {}.", boardId, key);
        }
        List<ExternalData.Entry> out = new ArrayList<>();
        for (ExternalData.Entry entry : entries) {
            long before = entry.id() == null ? 0
                    : baseline.values.getOrDefault(entry.id().toString(), 0L);
            long delta = entry.value() - before;
            // Drops players with no progress and players whose cumulative value went down.
            if (delta > 0) out.add(new ExternalData.Entry(entry.id(), entry.name(), delta));
        }
        out.sort(Comparator.comparingLong(ExternalData.Entry::value).reversed());
        return out;
    }

    /** Oublie la baseline d'un tableau. */
    public static void reset(MinecraftServer server, String boardId) {
        // The next apply on this board takes a fresh baseline.
        State current = load(server);
        current.boards.remove(boardId);
        save(server, current);
    }

    /** Cle de la periode en cours ; {@code ""} pour {@code ALL_TIME} ou une periode inconnue. */
    public static String periodKey(String period) {
        String p = period == null ? ALL_TIME : period.trim().toUpperCase(Locale.ROOT);
        // LocalDate.now() uses the server's default time zone, so periods switch at local
        // midnight.
        LocalDate today = LocalDate.now();
        return switch (p) {
            // Uses the ISO week-based year, so days near New Year share the key of their ISO week.
            // The week number is not padded: W7, W12.
            case WEEKLY -> today.get(WeekFields.ISO.weekBasedYear()) + "-W"
                    + today.get(WeekFields.ISO.weekOfWeekBasedYear());
            // The month is zero-padded, as in "-03".
            case MONTHLY -> String.format(Locale.ROOT, "%d-%02d", today.getYear(),
                    today.getMonthValue());
            default -> "";
        };
    }

    /**
     * Returns the cached state if one exists. A missing or unreadable file gives an empty state;
     * an unreadable one is set aside first, so the next save does not replace it.
     */
    private static synchronized State load(MinecraftServer server) {
        if (state != null) return state;
        Path path = path(server);
        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                State parsed = GSON.fromJson(reader, State.class);
                if (parsed != null && parsed.boards != null) {
                    state = parsed;
                    return state;
                }
            } catch (Exception e) {
                EvbenoCore.LOGGER.error("[EvbenoCore] {} illisible : {}", FILE, e.toString());
                // Set aside, so the next save does not overwrite the stored baselines.
                DataFiles.preserveBroken(path);
            }
        }
        state = new State();
        return state;
    }

    private static synchronized void save(MinecraftServer server, State value) {
        // The cache is updated first, so memory stays current even if the disk write fails.
        state = value;
        Path path = path(server);
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(value, writer);
            }
        } catch (Exception e) {
            EvbenoCore.LOGGER.error("[EvbenoCore] Impossible d'ecrire {} : {}", FILE, e.toString());
        }
    }

    public static synchronized void clearCache() {
        state = null;
    }

    private static Path path(MinecraftServer server) {
        return NbtDatReader.dataDir(server).resolve(FILE);
    }
}
