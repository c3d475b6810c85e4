/*
 * Checks the rank shop, both through chat commands and through its screen, for a player without
 * operator rights, then the /afk warm-up message. The tests share one host and one points balance,
 * which the console afkpoints command sets. Every worked number follows from Membre costing 600
 * points and Vétéran costing 1200. points() reads the whole-point balance from ProgressionStore.
 */
package fr.evbeno.core.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.HostFixture.out;

import fr.evbeno.core.data.ProgressionStore;

import net.minecraft.core.registries.BuiltInRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.HostFixture;

/** The rank shop (its RANK_TIERS page) and /afk's warm-up for a player without operator rights. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RankShopTest {

    @BeforeAll
    static void start() {
        // Host player created with 0 as its second argument, with rules accepted so that commands
        // are not gated.
        HostFixture.host("Dev", 0);
        HostFixture.acceptRules();
    }

    private static long points() {
        return ProgressionStore.get(HostFixture.host().player.getUUID()).wholePoints();
    }

    @Test
    @Order(1)
    void chatListPromptAndPurchase() {
        // With no points, Membre reports the full 600 as missing. Vétéran is refused before any
        // price check because Membre is not owned.
        String poor = out("/rangs acheter membre confirmer");
        assertTrue(poor.contains("[chat] Il te manque 600 points pour Membre."), poor);
        assertTrue(out("/rangs acheter veteran confirmer").contains("[chat] Débloque d'abord Membre."));

        // 700 points. Asking without confirmer only prompts, and confirming then leaves 700 - 600
        // = 100, as checked below.
        out("console /recraftcore afkpoints set Dev 700");
        assertTrue(out("/rangs acheter membre").contains("Acheter §7Membre§7 pour §e600 points§7 ? "));
        String bought = out("/rangs acheter membre confirmer");
        assertTrue(bought.contains("[chat] ✦ Tu as achete Membre pour 600 points."), bought);
        // Without LuckPerms its command is not in the game: shown as asked.
        assertTrue(bought.contains("[command] lp user Dev parent add habitue"), bought);
        assertEquals(100, points());
        assertTrue(HostFixture.host().player.getInventory().items.stream()
                .anyMatch(i -> "minecraft:golden_apple".equals(BuiltInRegistries.ITEM.getKey(i.getItem()).toString())));

        // Vétéran costs 1200 and 100 points are held, hence the 1100 missing on its line.
        String list = out("/rangs liste");
        assertTrue(list.contains("§7Membre§7  600 points  §aobtenu") && list.contains("§cil manque 1100 points"), list);
        assertTrue(out("/rangs acheter membre confirmer").contains("[chat] Tu possèdes déjà Membre."));
    }

    @Test
    @Order(2)
    void screenShowsTiersAndBuysOnTheSecondClick() {
        out("console /recraftcore afkpoints set Dev 1500");
        String open = out("/rangs", "screen");
        assertTrue(open.contains("[packet] recraftcore:open_screen") && open.contains("[screen] RankTiersScreen Rangs"), open);
        assertTrue(open.contains("text \"✔\" at 203,"), open);
        // The first click on the tier only arms the purchase, so the balance must still be 1500.
        out("click 240 100");
        assertEquals(1500, points());
        // The second click buys Vétéran, 1500 - 1200 = 300, and the ✔ moves from x 203 to x 256.
        String bought = out("click 240 100", "screen");
        assertTrue(bought.contains("Tu as achete Vétéran pour 1200 points."), bought);
        assertTrue(bought.contains("text \"✔\" at 256,"), bought);
        assertEquals(300, points());
    }

    @Test
    @Order(3)
    void afkWaitsForTheWarmUp() {
        // /afk needs a zone, so one is set first. /afk then announces a 5 s warm-up rather than
        // moving the player at once.
        out("console /recraftcore afkzone set salle 20 70 20 29 72 29");
        assertTrue(out("/afk").contains("Teleportation vers §fla zone AFK§7 dans §f5 s§7, ne bouge pas."));
    }
}
