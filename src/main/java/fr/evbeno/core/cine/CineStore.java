/*
 * Holds the current scenario and the media it names in static state, read from the tutorial folder
 * under the module config directory. load creates the folders, copies the bundled scenario and its
 * media there the first time, parses scenario.json, then has loadMedia rebuild the voice, image,
 * hash and music caches from that scenario. Commands change the scenario object in place and save
 * writes it back. use swaps it without touching disk or rebuilding media. Each media file is
 * indexed by name and by its SHA-1 hex, so its bytes can also be fetched by hash, and OGG files
 * get a duration read from their page headers.
 */
package fr.evbeno.core.cine;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.evbeno.core.EvbenoCore;
import fr.evbeno.core.config.ConfigManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

/**
 * Charge le scenario sur disque ({@code tutorial/scenario.json}) et ses medias
 * (voix, images, musique). Le scenario par defaut est celui embarque dans le
 * mod.
 */
public final class CineStore {

    /**
     * PRETTY both reads and writes. Turning off HTML escaping keeps characters such as <, > and '
     * literal in the saved JSON.
     */
    private static final Gson PRETTY = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final String DEFAULT_RESOURCE = "/recraftcore/cine/default_scenario.json";

    /** Repertoire d'un film, relatif a la config du module. */
    public static Path dir() { return ConfigManager.dir().resolve("tutorial"); }

    /**
     * Starts as a default object with enabled false. load replaces it only on a successful,
     * non-null parse.
     */
    private static CineScenario scenario = new CineScenario();

    /**
     * VOICES and IMAGES map scenario names to media. BY_SHA maps a hash to bytes for every file
     * read, so files with identical content share one entry.
     */
    private static final Map<String, Media> VOICES = new HashMap<>();
    private static final Map<String, Media> IMAGES = new HashMap<>();
    private static final Map<String, byte[]> BY_SHA = new HashMap<>();
    private static Media music;

    private CineStore() {
    }

    /** Scenario courant. */
    public static CineScenario scenario() { return scenario; }

    /** Remplace le scenario courant sans passer par le disque. */
    public static void use(CineScenario next) { scenario = next; }

    /** Le scenario embarque dans le mod. */
    public static CineScenario defaults() throws IOException {
        // Parses a fresh object on each call. A missing resource becomes an IOException, and an
        // empty resource makes Gson return null.
        try (InputStream in = CineStore.class.getResourceAsStream(DEFAULT_RESOURCE)) {
            if (in == null) {
                throw new IOException("missing resource " + DEFAULT_RESOURCE);
            }
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return PRETTY.fromJson(r, CineScenario.class);
            }
        }
    }

    public static void load() {
        Path file = dir().resolve("scenario.json");
        try {
            Files.createDirectories(dir().resolve("voice"));
            Files.createDirectories(dir().resolve("images"));
            Files.createDirectories(dir().resolve("music"));
            // Seeding happens only when scenario.json is absent. If the file exists, no default
            // media is copied, even when media files were deleted since.
            if (!Files.exists(file)) {
                try (InputStream in = CineStore.class.getResourceAsStream(DEFAULT_RESOURCE)) {
                    if (in != null) {
                        Files.copy(in, file);
                    }
                }
                // Its media come with it.
                CineScenario embedded = defaults();
                copyDefault("music", embedded.music, ".ogg");
                for (CineScenario.Scene scene : embedded.scenes) {
                    copyDefault("voice", scene.voice, ".ogg");
                    copyDefault("images", scene.overlay == null ? null : scene.overlay.image, ".png");
                }
            }
            // Parses whatever is on disk now, seeded or hand-edited. A null result, as from an
            // empty file, keeps the previous scenario.
            try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                CineScenario loaded = PRETTY.fromJson(r, CineScenario.class);
                if (loaded != null) {
                    scenario = loaded;
                }
            }
        } catch (IOException | RuntimeException e) {
            EvbenoCore.LOGGER.error("[EvbenoCore] Film : scenario illisible, {} : {}", file, e.toString());
        }
        loadMedia();
        EvbenoCore.LOGGER.info("[EvbenoCore] Film : {} scene(s), {} voix, {} image(s), musique={}, actif={}.",
                scenario.scenes.size(), VOICES.size(), IMAGES.size(), music != null, scenario.enabled);
    }

    /** Copie un media embarque du scenario par defaut, s'il existe et manque sur disque. */
    private static void copyDefault(String kind, String name, String ext) throws IOException {
        // The exists check means a copy never overwrites a file already on disk.
        if (name == null || name.isBlank()) {
            return;
        }
        Path target = dir().resolve(kind).resolve(name.trim() + ext);
        try (InputStream in = CineStore.class.getResourceAsStream("/recraftcore/cine/" + kind + "/" + name.trim() + ext)) {
            if (in != null && !Files.exists(target)) {
                Files.copy(in, target);
            }
        }
    }

    /** Ecrit le scenario courant sur disque. */
    public static void save() throws IOException {
        // Creates the folder first so that a save works even if load never ran.
        Files.createDirectories(dir());
        Files.writeString(dir().resolve("scenario.json"), PRETTY.toJson(scenario), StandardCharsets.UTF_8);
    }

    // ─── Medias ────────────────────────────────────────────────────────────────

    /** Un fichier de media : ses octets, leur hachage et, pour un OGG, sa duree. */
    public record Media(String sha1, byte[] bytes, double seconds) {
    }

    /** Voix par son nom, {@code null} si le nom est vide ou la voix manque. */
    public static Media voice(String name) {
        // The lookup uses the name exactly as written in the scenario, untrimmed.
        return name == null || name.isEmpty() ? null : VOICES.get(name);
    }

    /** Image par son nom, meme regle. */
    public static Media image(String name) {
        return name == null || name.isEmpty() ? null : IMAGES.get(name);
    }

    /** Musique du film, {@code null} si elle est vide ou manquante. */
    public static Media music() {
        return music;
    }

    /** Octets d'un media a partir de son hachage. */
    public static byte[] bytes(String sha) {
        return BY_SHA.get(sha);
    }

    /**
     * Clears every cache first, so media of scenes no longer in the scenario disappear and changed
     * files are read again.
     */
    private static void loadMedia() {
        VOICES.clear();
        IMAGES.clear();
        BY_SHA.clear();
        music = null;

        if (scenario.music != null && !scenario.music.isBlank()) {
            Path track = dir().resolve("music").resolve(scenario.music.trim() + ".ogg");
            music = read(track, true);
            if (music == null) {
                EvbenoCore.LOGGER.warn("[EvbenoCore] Film : musique introuvable, {}", track);
            }
        }
        for (CineScenario.Scene scene : scenario.scenes) {
            // containsKey skips a voice already loaded. A voice missing on disk is retried for
            // each scene that names it.
            if (scene.voice != null && !scene.voice.isEmpty() && !VOICES.containsKey(scene.voice)) {
                Media media = read(dir().resolve("voice").resolve(scene.voice + ".ogg"), true);
                if (media != null) {
                    VOICES.put(scene.voice, media);
                }
            }
            if (scene.overlay != null && scene.overlay.image != null && !scene.overlay.image.isEmpty()
                    && !IMAGES.containsKey(scene.overlay.image)) {
                Media media = read(dir().resolve("images").resolve(scene.overlay.image + ".png"), false);
                if (media != null) {
                    IMAGES.put(scene.overlay.image, media);
                }
            }
        }
    }

    /**
     * A missing or non-regular file returns null without logging. Only read errors are logged.
     */
    private static Media read(Path file, boolean ogg) {
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try {
            byte[] bytes = Files.readAllBytes(file);
            String sha = sha1(bytes);
            BY_SHA.put(sha, bytes);
            return new Media(sha, bytes, ogg ? oggSeconds(bytes) : 0);
        } catch (IOException e) {
            EvbenoCore.LOGGER.warn("[EvbenoCore] Film : {} illisible : {}", file, e.toString());
            return null;
        }
    }

    /**
     * Returns 40 lowercase hex characters. SHA-1 is a required JDK algorithm, so the exception
     * path is not expected.
     */
    public static String sha1(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Longueur d'un OGG Vorbis, lue dans ses pages sans le decoder. */
    public static double oggSeconds(byte[] data) {
        // The rate comes from the Vorbis identification header, found only within the first 256
        // bytes: packet type 1, then "vorbis", a 4-byte version and a 1-byte channel count, which
        // puts the rate at offset 12. The bound i + 16 < length keeps those four bytes in the
        // array.
        int rate = 0;
        for (int i = 0; i + 16 < data.length && i < 256; i++) {
            if (data[i] == 1 && data[i + 1] == 'v' && data[i + 2] == 'o' && data[i + 3] == 'r'
                    && data[i + 4] == 'b' && data[i + 5] == 'i' && data[i + 6] == 's') {
                rate = (int) readLittleEndian(data, i + 12, 4);
                break;
            }
        }
        if (rate <= 0) {
            return 0;
        }
        // Scans backward for the last OggS page. The 8-byte granule at offset 6 is its sample
        // position, and length - 14 keeps bytes i+6 to i+13 in range. Example: granule 2,646,000
        // at 44,100 Hz gives 60 s.
        for (int i = data.length - 14; i >= 0; i--) {
            if (data[i] == 'O' && data[i + 1] == 'g' && data[i + 2] == 'g' && data[i + 3] == 'S') {
                long granule = readLittleEndian(data, i + 6, 8);
                // A granule of zero or below, which includes values over 2^63 read as a signed
                // long, gives 0.
                return granule > 0 ? (double) granule / rate : 0;
            }
        }
        return 0;
    }

    /**
     * Builds the value from the highest byte down, masking each byte so it is not sign-extended.
     * The bytes 0x44 0xAC 0x00 0x00 give 0xAC44, which is 44100.
     */
    private static long readLittleEndian(byte[] data, int at, int length) {
        long value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = value << 8 | (data[at + i] & 0xFFL);
        }
        return value;
    }
}
