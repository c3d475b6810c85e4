package fr.evbeno.core.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.HostFixture;

/** S122 (key Y), S123 (command part), S130: the client's quest commands, with FTB Quests loaded. */
class QuestClientCommandsTest {

    @BeforeAll
    static void start() {
        HostFixture.host();
    }

    private static void shown(List<String> out, String text) {
        assertTrue(out.stream().anyMatch(l -> l.contains(text)), text + " not in:\n" + String.join("\n", out));
    }

    private static JsonObject prefs() throws Exception {
        return JsonParser.parseString(Files.readString(
                HostFixture.gameDir().resolve("config/recraftcore/client.json"))).getAsJsonObject();
    }

    @Test
    void quetesShowsHidesAndMovesThePanel() throws Exception {
        shown(HostFixture.run("/quetes off"), "[chat] [Quêtes] Panneau masqué.");
        assertFalse(prefs().get("questGuide").getAsBoolean());
        shown(HostFixture.run("/quetes position bas"), "[chat] [Quêtes] Panneau déplacé.");
        assertEquals("bas", prefs().get("questGuideAnchor").getAsString());
        shown(HostFixture.run("/quetes", "esc"), "[screen] QuestGuideScreen");
        shown(HostFixture.run("key key.recraftcore.quests"), "[screen] QuestGuideScreen");
    }

    @Test
    void questLangSetsTheBookLocale() {
        shown(HostFixture.run("/questlang en"), "[chat] [Langue] Livre de quetes : en_us.");
        shown(HostFixture.run("/questlang"), "[chat] [Langue] Livre de quetes : en_us");
    }
}
