/*
 * Switches the FTB Quests editing locale with /questlang. It checks that the choice is stored in
 * memory and in config/ftbquests-client.snbt, that the fr_fr translation table is requested from
 * the server, and that QuestTextFrench turns quest text into French. The two tests run in @Order,
 * and the second uses the quest file loaded by questBook.
 */
package fr.evbeno.core.client.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.client.FTBQuestsClientConfig;
import dev.ftb.mods.ftbquests.quest.Quest;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.HostFixture;

/** The quest book's language, and French quest text through QuestTextFrench. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class QuestLanguageTest {

    @BeforeAll
    static void questBook() {
        HostFixture.examples("ftbquests.json");
    }

    @Test
    @Order(1)
    void questlangSetsSavesRequestsAndSwitchesFrenchText() throws Exception {
        List<String> out = HostFixture.run("/questlang fr");
        assertEquals("fr_fr", FTBQuestsClientConfig.EDITING_LOCALE.get());
        assertTrue(Files.readString(HostFixture.gameDir().resolve("config/ftbquests-client.snbt")).contains("fr_fr"));
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[packet] ftbquests:sync_translation_table fr_fr")), out.toString());
        // Items in French: the marked name is French too.
        assertEquals("Récolter du bois de chêne", QuestTextFrench.translate("Gather Wood"));
        ItemLanguageOverlay.setEnabled(false);
        // With the item overlay off, the item part stays English inside the French sentence.
        assertEquals("Récolter du Oak Log", QuestTextFrench.translate("Gather Wood"));
        // Text with no French entry comes back unchanged.
        assertEquals("Untranslated", QuestTextFrench.translate("Untranslated"));

        // Switches back to English, then checks the report that /questlang prints with no
        // argument.
        assertTrue(HostFixture.run("/questlang en", "/questlang").contains("[chat] [Langue] Livre de quetes : en_us"));
    }

    /** FTB Quests parses a quest's raw title through TextUtils, which gives the French text with French quests on. */
    @Test
    @Order(2)
    void questTitleParsedInFrench() {
        Quest quest = (Quest) ClientQuestFile.INSTANCE.getBase(0x1000000000000011L);
        HostFixture.run("/questlang fr");
        // Only the prefix is checked, since the item part depends on the item overlay that the
        // earlier test switched off.
        assertTrue(quest.getTitle().getString().startsWith("Récolter du "), quest.getTitle().getString());
        HostFixture.run("/questlang en");
        assertEquals("Gather Wood", quest.getTitle().getString());
    }
}
