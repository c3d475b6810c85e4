/*
 * Wraps the site's market HTTP API for the game server. load() reads the link settings into static
 * volatile fields and builds one shared HttpClient, and ready() requires all three to be set
 * before any request is sent. balance, purchase, grant and refund each build a JSON body and pass
 * it to post, which sends an asynchronous POST to siteUrl plus /api/market/ plus the route name,
 * with the link token header. Results arrive as a CompletableFuture of Reply, whose helpers read
 * the status, message and numeric fields with empty or zero defaults. load() must succeed before
 * requests can work; until then post returns an already-failed future rather than throwing.
 */
package fr.evbeno.core.util;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evbeno.core.EvbenoCore;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Communicates with the AzLink plugin on the paired Azuriom site. AzLink
 * exposes /api/market/* and authenticates every request with the
 * Azuriom-Link-Token header. siteUrl and siteKey are read from
 * config/azlink/config.json. If that file is absent or incomplete the market
 * feature stays disabled.
 */
public final class AzuriomClient {

    /**
     * The connect timeout is set once on the shared client, while REQUEST_TIMEOUT is set on each
     * request and bounds the wait for a response.
     */
    private static final Duration CONNECT_TIMEOUT = Duration.ofSeconds(5);
    private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(10);

    /**
     * These fields are written only inside synchronized load() and are read without the lock by
     * ready() and post(); volatile makes the newest values visible to those readers.
     */
    private static volatile String siteUrl;
    private static volatile String siteKey;
    private static volatile HttpClient client;

    private AzuriomClient() {
    }

    /** Outcome of one call: HTTP status code and the parsed JSON body. */
    public record Reply(int code, JsonObject body) {
        /**
         * Returns "" when the body or its status field is absent, so is() never compares against
         * null.
         */
        public String status() {
            return body != null && body.has("status") ? body.get("status").getAsString() : "";
        }

        /**
         * expected must be non-null; a missing status compares unequal to any non-empty expected.
         */
        public boolean is(String expected) {
            return expected.equals(status());
        }

        public String message() {
            // Message values that are objects or arrays yield "" instead of throwing.
            return body != null && body.has("message") && body.get("message").isJsonPrimitive()
                    ? body.get("message").getAsString() : "";
        }

        public double number(String key) {
            // Missing or JSON-null keys read as 0, so callers cannot tell an absent field from a
            // real zero.
            return body != null && body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsDouble() : 0;
        }
    }

    /** Read the link config and open the HTTP client. */
    public static synchronized void load() {
        // The fields are cleared first, so a reload that fails or finds an incomplete file leaves
        // ready() false instead of keeping the previous site.
        siteUrl = null;
        siteKey = null;
        Path path = FMLPaths.CONFIGDIR.get().resolve("azlink").resolve("config.json");
        if (!Files.isRegularFile(path)) {
            EvbenoCore.LOGGER.warn("[EvbenoCore] AzLink introuvable ({}), Marche desactive.", path);
            return;
        }
        try {
            String raw = Files.readString(path, StandardCharsets.UTF_8);
            JsonObject o = JsonParser.parseString(raw).getAsJsonObject();
            String url = o.has("siteUrl") ? o.get("siteUrl").getAsString() : "";
            String key = o.has("siteKey") ? o.get("siteKey").getAsString() : "";
            if (url.isBlank() || key.isBlank()) {
                EvbenoCore.LOGGER.warn("[EvbenoCore] AzLink sans siteUrl ou siteKey, Marche desactive.");
                return;
            }
            // Only one trailing slash is removed, so post can append "/api/market/" without
            // doubling it; a value ending in two slashes keeps one.
            siteUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
            siteKey = key;
            // Each successful load builds a new client, which replaces the previous one for later
            // requests.
            client = HttpClient.newBuilder().connectTimeout(CONNECT_TIMEOUT).build();
            EvbenoCore.LOGGER.info("[EvbenoCore] Marche relie a {}.", siteUrl);
        } catch (Exception e) {
            EvbenoCore.LOGGER.error("[EvbenoCore] AzLink illisible, Marche desactive : {}", e.toString());
        }
    }

    public static boolean ready() {
        return siteUrl != null && siteKey != null && client != null;
    }

    public static CompletableFuture<Reply> balance(UUID uuid) {
        JsonObject body = new JsonObject();
        body.addProperty("uuid", uuid.toString());
        return post("balance", body);
    }

    /**
     * amount is sent as a JSON number and reference and label are cut to 191 characters; the
     * idempotency key is sent unchanged.
     */
    public static CompletableFuture<Reply> purchase(UUID uuid, double amount, String reference, String label, String idempotencyKey) {
        JsonObject body = new JsonObject();
        body.addProperty("uuid", uuid.toString());
        body.addProperty("amount", amount);
        body.addProperty("reference", clamp(reference, 191));
        body.addProperty("label", clamp(label, 191));
        body.addProperty("idempotency_key", idempotencyKey);
        return post("purchase", body);
    }

    /**
     * Sends the same body as purchase, to the grant route.
     */
    public static CompletableFuture<Reply> grant(UUID uuid, double amount, String reference, String label, String idempotencyKey) {
        JsonObject body = new JsonObject();
        body.addProperty("uuid", uuid.toString());
        body.addProperty("amount", amount);
        body.addProperty("reference", clamp(reference, 191));
        body.addProperty("label", clamp(label, 191));
        body.addProperty("idempotency_key", idempotencyKey);
        return post("grant", body);
    }

    /**
     * Identifies the transaction only by the idempotency key given to the original call; reason is
     * sent without clamping.
     */
    public static CompletableFuture<Reply> refund(String idempotencyKey, String reason) {
        JsonObject body = new JsonObject();
        body.addProperty("idempotency_key", idempotencyKey);
        body.addProperty("reason", reason);
        return post("refund", body);
    }

    private static CompletableFuture<Reply> post(String route, JsonObject body) {
        // A not-ready state is reported through the future, so callers handle it in the same
        // callback as network failures.
        if (!ready()) {
            return CompletableFuture.failedFuture(new IllegalStateException("Marche non configure"));
        }
        HttpRequest request;
        // URI.create throws IllegalArgumentException if siteUrl contains characters that are
        // invalid in a URI; the exception is caught and returned as a failed future.
        try {
            request = HttpRequest.newBuilder()
                .uri(URI.create(siteUrl + "/api/market/" + route))
                .timeout(REQUEST_TIMEOUT)
                .header("Azuriom-Link-Token", siteKey)
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8))
                .build();
        } catch (RuntimeException e) {
            return CompletableFuture.failedFuture(e);
        }
        // Every HTTP status, errors included, completes normally with its code; only transport
        // failures or timeouts complete exceptionally, so callers must check Reply.code
        // themselves.
        return client.sendAsync(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8))
                .thenApply(response -> new Reply(response.statusCode(), parse(response.body())));
    }

    private static JsonObject parse(String raw) {
        try {
            // An empty, non-JSON or non-object body becomes an empty object, so the Reply helpers
            // return their defaults instead of failing.
            return JsonParser.parseString(raw).getAsJsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    private static String clamp(String s, int max) {
        if (s == null) {
            return "";
        }
        // Truncates by UTF-16 code units, so a 200-character label keeps its first 191; null
        // becomes "".
        return s.length() <= max ? s : s.substring(0, max);
    }
}
