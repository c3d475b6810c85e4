/*
 * Checks the quest guide's server side over the example quest book that HostFixture.examples
 * loads. @Order(1) runs before @Order(2) whatever their place in the file, so reward claiming is
 * tested first and the chapter choice second. Both tests read the saved guide file through store()
 * and the host player's inventory through count().
 */
package fr.evbeno.core.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.HostFixture.send;

import fr.evbeno.core.client.quest.QuestGuideClient;
import fr.evbeno.core.network.QuestGuideChoiceC2S;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.HostFixture;

/** The quest guide's server side over the stand-in FTB Quests book. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class QuestGuideServiceTest {

    @BeforeAll
    static void login() {
        // Loads the example quest data, then runs one tick, which both tests need before they look
        // at client or server state.
        HostFixture.examples("ftbquests.json");
        HostFixture.run("tick");
    }

    private static String store() throws Exception {
        Path p = HostFixture.gameDir().resolve("recraftcore-data/questguide.json");
        // Returns an empty string while the file does not exist yet, so contains checks on it
        // simply fail instead of throwing.
        return Files.exists(p) ? Files.readString(p) : "";
    }

    private static int count(String item) {
        int n = 0;
        // Sums the counts of every main-inventory stack of the item, so a reward split across
        // slots still adds up.
        for (ItemStack s : HostFixture.host().player.getInventory().items) {
            if (s.is(BuiltInRegistries.ITEM.get(ResourceLocation.parse(item)))) n += s.getCount();
        }
        return n;
    }

    @Test
    @Order(2)
    void choiceIsStoredAndResent() throws Exception {
        assertTrue(QuestGuideClient.offeredByServer());
        // A chapter on the track is stored for the player and echoed back in a quest_guide packet,
        // and the client then reports it as chosen.
        List<String> shown = send(new QuestGuideChoiceC2S("cobblemon", "trainers_1"));
        assertTrue(shown.stream().anyMatch(l -> l.startsWith("[packet] recraftcore:quest_guide")), shown.toString());
        assertEquals("trainers_1", QuestGuideClient.chosen("cobblemon"));
        assertTrue(store().contains("trainers_1"));

        // A chapter that is not on the track is refused without a word: nothing stored, nothing sent.
        shown = send(new QuestGuideChoiceC2S("tech", "nowhere"));
        assertTrue(shown.stream().noneMatch(l -> l.startsWith("[packet]")), shown.toString());
        assertFalse(store().contains("nowhere"));
        assertEquals("", QuestGuideClient.chosen("tech"));
    }

    @Test
    @Order(1)
    void trackedQuestRewardsClaimedUnlessManual() throws Exception {
        // Completing a tracked quest with auto-claim on gives its reward by the next tick, which
        // here is 3 bread.
        HostFixture.run("quest complete 1000000000000011", "tick");
        assertEquals(3, count("minecraft:bread"));

        // Turning auto-claim off is saved under the player's UUID as manualClaim. The next
        // completed quest then gives nothing.
        QuestGuideClient.setAutoClaim(false);
        assertTrue(store().contains("manualClaim") && store().contains(HostFixture.host().player.getStringUUID()));
        HostFixture.run("quest complete 1000000000000012", "tick");
        assertEquals(0, count("minecraft:stick"));

        // Switching back catches up with what was left unclaimed.
        QuestGuideClient.setAutoClaim(true);
        // One tick after auto-claim is switched back on, the pending reward arrives: 4 sticks.
        HostFixture.run("tick");
        assertEquals(4, count("minecraft:stick"));
    }
}
