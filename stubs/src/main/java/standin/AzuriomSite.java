// Stand-in for the Azuriom site and its AzLink market API (the site can't be had here): the routes the
// mod's AzuriomClient calls, <siteUrl>/api/market/{balance,purchase,grant,refund}, served on loopback
// with the JDK's HTTP server. Balances and transactions are kept in memory; accounts are seeded from
// <game dir>/azuriom-site.json, {"accounts": {"<player name or uuid>": balance}}.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class AzuriomSite {

    /** One transaction, remembered under its idempotency key with the reply it got. */
    private record Entry(String uuid, double delta, Answer answer) {}

    /** An HTTP status and its JSON body. */
    private record Answer(int code, JsonObject body) {}

    private final String key;
    private final Map<String, Double> balances = new HashMap<>();
    private final Map<String, Entry> transactions = new HashMap<>();
    private final Map<String, Boolean> refunded = new HashMap<>();
    private HttpServer http;

    private AzuriomSite(String key) {
        this.key = key;
    }

    /**
     * Starts the site when config/azlink/config.json names a loopback address (localhost or 127.x);
     * returns null otherwise, so the mod keeps whatever that config gives it.
     */
    public static AzuriomSite startIfLinked(Path gameDir) throws IOException {
        Path config = gameDir.resolve("config/azlink/config.json");
        if (!Files.isRegularFile(config)) return null;
        JsonObject link = JsonParser.parseString(Files.readString(config)).getAsJsonObject();
        if (!link.has("siteUrl") || !link.has("siteKey")) return null;
        URI url = URI.create(link.get("siteUrl").getAsString());
        InetAddress address = InetAddress.getByName(url.getHost());
        // A siteUrl with no explicit port has port -1 and starts nothing, although an HTTP client
        // reaching that URL would use the scheme's default port.
        if (!address.isLoopbackAddress() || url.getPort() < 0) return null;
        AzuriomSite site = new AzuriomSite(link.get("siteKey").getAsString());
        site.seed(gameDir.resolve("azuriom-site.json"));
        String base = url.getPath() == null ? "" : url.getPath().replaceAll("/+$", "");
        site.http = HttpServer.create(new InetSocketAddress(address, url.getPort()), 0);
        site.http.createContext(base + "/api/market/", site::handle);
        site.http.start();
        Out.line("[host] Azuriom site stand-in on " + url);
        return site;
    }

    public void stop() {
        http.stop(0);
    }

    private void seed(Path file) throws IOException {
        if (!Files.isRegularFile(file)) return;
        JsonObject accounts = JsonParser.parseString(Files.readString(file)).getAsJsonObject()
                .getAsJsonObject("accounts");
        if (accounts == null) return;
        for (String name : accounts.keySet()) {
            balances.put(uuidOf(name), accounts.get(name).getAsDouble());
        }
    }

    /** A uuid as given, or the offline uuid of a player name (the one the host logs players in with). */
    private static String uuidOf(String nameOrUuid) {
        try {
            return UUID.fromString(nameOrUuid).toString();
        } catch (IllegalArgumentException e) {
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + nameOrUuid).getBytes(StandardCharsets.UTF_8)).toString();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String route = path.substring(path.lastIndexOf('/') + 1);
        Answer answer;
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer = new Answer(405, status("error", "POST attendu"));
        } else if (!key.equals(exchange.getRequestHeaders().getFirst("Azuriom-Link-Token"))) {
            answer = new Answer(403, status("forbidden", "Jeton AzLink invalide"));
        } else {
            try {
                answer = route(route, JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8)).getAsJsonObject());
            } catch (RuntimeException e) {
                answer = new Answer(400, status("error", "Corps JSON invalide"));
            }
        }
        byte[] bytes = answer.body().toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer.code(), bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private synchronized Answer route(String route, JsonObject body) {
        switch (route) {
            case "balance" -> {
                String uuid = text(body, "uuid");
                if (!balances.containsKey(uuid)) return unknownUser();
                return new Answer(200, withBalance(status("success", ""), uuid));
            }
            case "purchase", "grant" -> {
                String idem = text(body, "idempotency_key");
                Entry seen = transactions.get(idem);
                // The same key replays the first reply: nothing is debited or credited twice.
                if (seen != null) return seen.answer();
                String uuid = text(body, "uuid");
                double amount = body.has("amount") ? body.get("amount").getAsDouble() : -1;
                if (idem.isEmpty() || amount < 0) return new Answer(422, status("invalid", "Montant ou cle invalide"));
                if (!balances.containsKey(uuid)) return unknownUser();
                double delta = route.equals("grant") ? amount : -amount;
                boolean covered = balances.get(uuid) + delta >= 0;
                if (covered) balances.merge(uuid, delta, Double::sum);
                Answer answer = covered ? new Answer(200, withBalance(status("success", ""), uuid))
                        : new Answer(402, withBalance(status("insufficient_funds", "Solde insuffisant"), uuid));
                transactions.put(idem, new Entry(uuid, covered ? delta : 0, answer));
                return answer;
            }
            case "refund" -> {
                String idem = text(body, "idempotency_key");
                Entry seen = transactions.get(idem);
                if (seen == null) return new Answer(404, status("not_found", "Transaction inconnue"));
                if (refunded.putIfAbsent(idem, true) == null) balances.merge(seen.uuid(), -seen.delta(), Double::sum);
                return new Answer(200, withBalance(status("success", ""), seen.uuid()));
            }
            default -> {
                return new Answer(404, status("not_found", "Route inconnue"));
            }
        }
    }

    private static Answer unknownUser() {
        return new Answer(404, status("unknown_user", "Aucun compte sur le site"));
    }

    private JsonObject withBalance(JsonObject reply, String uuid) {
        reply.addProperty("balance", balances.get(uuid));
        return reply;
    }

    private static JsonObject status(String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        if (!message.isEmpty()) o.addProperty("message", message);
        return o;
    }

    private static String text(JsonObject body, String key) {
        return body.has(key) && body.get(key).isJsonPrimitive() ? body.get(key).getAsString() : "";
    }
}
