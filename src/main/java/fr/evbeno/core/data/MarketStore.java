package fr.evbeno.core.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.evbeno.core.EvbenoCore;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Journal du marche, {@code market.json} dans le repertoire de {@link ProgressionStore}.
 *
 * <p>Chaque achat est enregistre {@link State#PENDING} avant d'etre debite puis livre ; chaque
 * changement est ecrit aussitot sur disque.</p>
 */
public final class MarketStore {

    /**
     * HTML escaping is off so that names and notes containing < > & stay readable in the file.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /** Cycle de vie d'un achat. */
    public enum State {
        /** Enregistre, rien debite ni livre. */
        PENDING,
        /** Debite, reste a livrer. */
        DEBITED,
        /** Livre : c'est la fin normale. */
        DELIVERED,
        /** Rembourse. */
        REFUNDED,
        /** Echec, ou etat illisible. */
        FAILED
    }

    /** Une ligne du journal. */
    public static final class Record {
        public String key = "";
        public String uuid = "";
        /** Nom du joueur au moment de l'achat. */
        public String player = "";
        public String product = "";
        public String season = "";
        public double amount;
        /** Sens de l'operation, {@code debit} par defaut. */
        public String direction = "debit";
        /**
         * State is stored as a string so that unknown values still load. state() maps them to
         * FAILED.
         */
        public String state = State.PENDING.name();
        public long createdAt;
        public long updatedAt;
        /** Trace d'audit. */
        public String note = "";

        public State state() {
            try {
                return State.valueOf(state);
            } catch (Exception e) {
                return State.FAILED;
            }
        }
    }

    /** Racine du fichier JSON. */
    private static final class Holder { Map<String, Record> purchases = new LinkedHashMap<>(); }

    /**
     * Keeps insertion order. Putting a key again replaces its record but keeps the key's original
     * position.
     */
    private static final Map<String, Record> RECORDS = new LinkedHashMap<>();

    /**
     * save does nothing until load has run, so an empty map never overwrites the journal on disk.
     */
    private static volatile boolean loaded;

    private MarketStore() {}

    private static Path file() { return ProgressionStore.dir().resolve("market.json"); }

    /** Recharge le journal depuis le disque. Rien n'est ecrit avant ce chargement. */
    public static synchronized void load() {
        // After a failed read the map stays empty and loaded stays false, so save never overwrites
        // the file on disk.
        RECORDS.clear();
        Path path = file();
        if (Files.isRegularFile(path)) {
            try (Reader r = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                Holder h = GSON.fromJson(r, Holder.class);
                if (h != null && h.purchases != null) RECORDS.putAll(h.purchases);
            } catch (Exception e) {
                EvbenoCore.LOGGER.error("[EvbenoCore] Lecture de market.json impossible : {}", e.toString());
                loaded = false;
                return;
            }
        }
        loaded = true;
        EvbenoCore.LOGGER.info("[EvbenoCore] Marche : {} achat(s) au journal.", RECORDS.size());
    }

    public static synchronized void save() {
        if (!loaded) return;
        Path path = file();
        try {
            Files.createDirectories(path.getParent());
            Holder h = new Holder();
            h.purchases.putAll(RECORDS);
            try (Writer w = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(h, w);
            }
        } catch (Exception e) {
            EvbenoCore.LOGGER.error("[EvbenoCore] Ecriture de market.json impossible : {}", e.toString());
        }
    }

    /** Ouvre une entree {@code debit}. */
    public static synchronized Record open(String key, UUID uuid, String player, String product,
                                           String season, double amount) {
        return open(key, uuid, player, product, season, amount, "debit");
    }

    /** Ajoute une entree {@link State#PENDING} au journal, dans le sens {@code direction}. */
    public static synchronized Record open(String key, UUID uuid, String player, String product,
                                           String season, double amount, String direction) {
        Record r = new Record();
        r.direction = direction;
        r.key = key;
        r.uuid = uuid.toString();
        r.player = player;
        r.product = product;
        r.season = season;
        r.amount = amount;
        r.state = State.PENDING.name();
        r.createdAt = System.currentTimeMillis();
        r.updatedAt = r.createdAt;
        // An existing record with the same key is replaced.
        RECORDS.put(key, r);
        // Written before returning, so the PENDING row is on disk before any debit happens.
        save();
        return r;
    }

    public static synchronized void setState(String key, State state, String note) {
        Record r = RECORDS.get(key);
        // Unknown keys are ignored.
        if (r == null) return;
        r.state = state.name();
        r.note = note == null ? "" : note;
        r.updatedAt = System.currentTimeMillis();
        save();
    }

    public static Record get(String key) { return RECORDS.get(key); }

    /** Les achats encore {@link State#PENDING}. */
    public static synchronized List<Record> pending() {
        List<Record> out = new ArrayList<>();
        for (Record r : RECORDS.values()) if (r.state() == State.PENDING) out.add(r);
        return out;
    }

    /**
     * Nombre de debits du joueur pour ce produit et cette saison, a l'etat {@link State#DEBITED} ou
     * {@link State#DELIVERED}.
     */
    public static synchronized int countOwned(UUID uuid, String product, String season) {
        String id = uuid.toString();
        int n = 0;
        for (Record r : RECORDS.values()) {
            // Only debit rows count. PENDING, REFUNDED and FAILED rows are not counted either.
            if (!"debit".equals(r.direction)) continue;
            if (!id.equals(r.uuid) || !product.equals(r.product) || !season.equals(r.season)) continue;
            State s = r.state();
            if (s == State.DEBITED || s == State.DELIVERED) n++;
        }
        return n;
    }

    /**
     * Nombre de debits du joueur pour ce produit, toutes saisons confondues ({@link State#DEBITED} ou
     * {@link State#DELIVERED}).
     */
    public static synchronized int countOwnedEver(UUID uuid, String product) {
        String id = uuid.toString();
        int n = 0;
        for (Record r : RECORDS.values()) {
            // Same rules as countOwned, without the season filter.
            if (!"debit".equals(r.direction) || !id.equals(r.uuid) || !product.equals(r.product)) continue;
            State s = r.state();
            if (s == State.DEBITED || s == State.DELIVERED) n++;
        }
        return n;
    }

    /** Copie du journal entier, dans l'ordre d'ecriture. */
    public static synchronized List<Record> all() { return new ArrayList<>(RECORDS.values()); }
}
