package fr.evbeno.core.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.HostFixture.shown;

import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.data.MarketStore;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.HostFixture;

/** The ReCoin market against the Azuriom site stand-in. */
class MarketTest {

    /**
     * Owner uuid written into both seeded journal records, alongside the player name Dev.
     */
    private static final String DEV = "380df991-f603-344c-a090-369bad2a924a";
    /**
     * One shop, kits, with two products: kit_mineur at 12.5 ReCoin, and kit_roi at 1000, which is
     * more than the 100 seeded for Dev, so buying it gets refused.
     */
    private static final String CATALOGUE = """
            {"enabled": true, "_season": "s10", "shops": [{"id": "kits", "title": "Kits", "products": [
              {"id": "kit_mineur", "label": "Kit mineur", "price": 12.5, "icon": "minecraft:chest",
               "lore": ["Une pioche."], "commands": ["recraftcore market list"]},
              {"id": "kit_roi", "label": "Kit du roi", "price": 1000, "commands": ["recraftcore market list"]}]}]}
            """;

    /**
     * Builds one journal entry as a "key": {...} fragment for Dev buying kit_mineur at 12.5 in
     * season s10 with the given state; callers join fragments with commas inside the purchases
     * object.
     */
    private static String record(String key, String state) {
        return "\"" + key + "\": {\"key\": \"" + key + "\", \"uuid\": \"" + DEV + "\", \"player\": \"Dev\","
                + " \"product\": \"kit_mineur\", \"season\": \"s10\", \"amount\": 12.5, \"state\": \"" + state + "\"}";
    }

    @BeforeAll
    static void start() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port, and closing the socket frees it again
        // before its number is written into siteUrl.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        HostFixture.write("config/azlink/config.json",
                "{\"siteUrl\": \"http://127.0.0.1:" + port + "\", \"siteKey\": \"cle\"}");
        HostFixture.write("azuriom-site.json", "{\"accounts\": {\"Dev\": 100, \"Bob\": 100}}");
        HostFixture.write("config/recraftcore/market.json", CATALOGUE);
        // An interrupted purchase (still PENDING) and a debited one left to deliver.
        HostFixture.write("recraftcore-data/market.json", "{\"purchases\": {"
                + record("k-resume", "PENDING") + ", " + record("k-login", "DEBITED") + "}}");
        HostFixture.acceptRules();
        // Lets up to 100 rounds of wait 50 pass while the seeded records are still pending, and
        // stops early once the journal has none; it does not fail if they never clear.
        for (int i = 0; i < 100 && !MarketStore.pending().isEmpty(); i++) HostFixture.run("wait 50");
    }

    /** Runs the lines, then lets time pass until {@code expected} is shown. */
    private static String until(String expected, String... lines) {
        // Output is gathered into a fresh list so later waits can be appended. The loop stops
        // after 100 extra waits even if the text never appears, and everything is returned joined
        // by newlines so the caller's assert shows what was said.
        List<String> out = new ArrayList<>(HostFixture.run(lines));
        for (int i = 0; i < 100 && !String.join("\n", out).contains(expected); i++) {
            out.addAll(HostFixture.run("wait 50"));
        }
        return String.join("\n", out);
    }

    @Test
    void journalLoadedAtStartResumesInterruptedPurchaseAndDeliversAtLogin() {
        // Both seeded records are settled by the drain loop in start: the PENDING one resumed and
        // the DEBITED one delivered.
        assertEquals(MarketStore.State.DELIVERED, MarketStore.get("k-login").state());
        assertEquals(MarketStore.State.DELIVERED, MarketStore.get("k-resume").state());
    }

    @Test
    void shopPageAndBalance() {
        // The screen line dumps the open screen's widgets, which is how the button texts are
        // checked.
        String page = HostFixture.out("/boutique", "screen");
        assertTrue(page.contains("text \"Voir mon solde\"") && page.contains("text \"Kits\""), page);
        // The balance needs a site round trip, so until waits for the Solde reply.
        assertTrue(until("Solde", "/boutique solde").contains("[chat] [Boutique] Solde : "));
    }

    @Test
    void productSheetOffersQuantities() {
        String sheet = HostFixture.out("/boutique voir kit_mineur", "screen");
        assertTrue(sheet.contains("[screen] PageScreen Kit mineur") && sheet.contains("text \"x2\"")
                && sheet.contains("text \"25 ReCoin\""), sheet);
    }

    @Test
    void purchaseConfirmedCancelledOrNotCovered() {
        // Choosing quantity 2 quotes 2 × 12.5 = 25 ReCoin and waits for confirmer or annuler.
        assertTrue(HostFixture.run("/boutique acheter kit_mineur 2")
                .contains("[chat] [Boutique] Kit mineur x2 pour 25 ReCoin."));
        String bought = until("exemplaires livres", "/boutique confirmer");
        // The delivery line carries the unit price of 12.5.
        assertTrue(bought.contains("[chat] [Boutique] Achat livre : Kit mineur (-12.5 ReCoin"), bought);

        HostFixture.run("/boutique acheter kit_mineur");
        // Cancelling before confirming reports that nothing was debited.
        assertTrue(HostFixture.run("/boutique annuler").contains("[chat] [Boutique] Achat annule. Rien n'a ete debite."));

        HostFixture.run("/boutique acheter kit_roi");
        // kit_roi costs 1000, more than the balance the site holds, so the site refuses it.
        String refused = until("Solde insuffisant", "/boutique confirmer");
        assertTrue(refused.contains("[chat] [Boutique] Solde insuffisant : 1000 ReCoin demandes"), refused);
    }

    @Test
    void adminBuysGrantsReadsListsAndShowsPending() {
        assertTrue(until("ReCoin (vote)", "/recraftcore market grant Dev 50 vote").contains("[chat] +50 ReCoin (vote)"));
        assertTrue(until("Solde", "/recraftcore market balance").contains("[chat] [Marche] Dev : Solde : "));
        assertTrue(until("Achat livre", "/recraftcore market buy kit_mineur").contains("Achat livre : Kit mineur"));
        assertTrue(HostFixture.run("/recraftcore market list").contains("[chat]    §fkit_mineur §7: §b12.5"));
        // After the delivered buy above, the journal holds no pending purchase.
        assertTrue(HostFixture.run("/recraftcore market pending").contains("[chat] §a[Marche] Aucun achat en attente."));
    }

    @Test
    void siteThatRefusesAndEmptyCatalogueKeepTheirMessages() throws Exception {
        assertTrue(until("refuse", "login Alex", "console /recraftcore market balance Alex")
                .contains("[console] [Marche] Alex : Le site a refuse la demande : Aucun compte sur le site."));
        try {
            // An empty shop list shows the no-shop text on /boutique and rejects a known product
            // id.
            HostFixture.write("config/recraftcore/market.json", "{\"enabled\": true, \"shops\": []}");
            shown(HostFixture.run("console /recraftcore reload", "/boutique", "screen"), "text \"Aucun rayon ouvert en jeu\"");
            assertTrue(HostFixture.run("/boutique acheter kit_mineur")
                    .contains("[chat] [Boutique] Ce produit n'est pas en vente ici."));
        } finally {
            // Restores the catalogue file and reloads config directly, so later tests see the kits
            // even if an assert above failed.
            HostFixture.write("config/recraftcore/market.json", CATALOGUE);
            ConfigManager.load();
        }
    }

    @Test
    void purchaseAnsweredAfterTheBuyerLeftIsDeliveredAtHisNextLogin() {
        // Bob logs in at level 0 and accepts the rules, then buys and confirms, and leaves before
        // the site has answered.
        ServerPlayer bob = HostFixture.host().login("Bob", 0);
        HostFixture.acceptRules(bob);
        HostFixture.run("as Bob /boutique acheter kit_mineur", "as Bob /boutique confirmer");
        bob.connection.disconnect(Component.literal("Parti"));
        // Waits, up to 100 rounds, for the site's answer to settle Bob's purchase while he is
        // offline.
        for (int i = 0; i < 100 && !MarketStore.pending().isEmpty(); i++) HostFixture.run("wait 50");
        MarketStore.Record bought = MarketStore.all().stream().filter(r -> r.player.equals("Bob")).findFirst().orElseThrow();
        // With the buyer gone, the purchase stays debited and undelivered.
        assertEquals(MarketStore.State.DEBITED, bought.state());
        // Bob's next login delivers it, and the same record object moves to DELIVERED.
        shown(HostFixture.run("login Bob"), "[chat] (Bob) [Boutique] Livre : Kit mineur");
        assertEquals(MarketStore.State.DELIVERED, bought.state());
    }
}
