/*
 * Drives the client through typed commands and clicks to check two language settings: the one for
 * the mod's own screens and the one for item names. Both are saved in
 * config/recraftcore/client.json. Before each test, two Escape presses close whatever screen is
 * left over. prefs() rereads that file on every call, so the assertions see what was actually
 * written to disk. All tests share one running host, so some of them switch the language back
 * after changing it.
 */
package fr.evbeno.core.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.HostFixture.shown;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evbeno.core.client.lang.LanguageToggle;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.HostFixture;

/** The language screen, the client commands and the French item names. */
class ClientLanguageTest {

    @BeforeEach
    void closeScreens() {
        // Two presses, so that a screen opened on top of another one is closed as well.
        HostFixture.run("esc", "esc");
    }

    /**
     * Reads the saved preferences fresh from disk each time instead of keeping a copy.
     */
    private static JsonObject prefs() throws Exception {
        return JsonParser.parseString(Files.readString(
                HostFixture.gameDir().resolve("config/recraftcore/client.json"))).getAsJsonObject();
    }

    /**
     * Opens the menu first and returns only the output of the following lines, so the checks look
     * at the drawn menu.
     */
    private static List<String> menu(String... lines) {
        HostFixture.run("/menu");
        return HostFixture.run(lines);
    }

    @Test
    void languageScreenSavesTheModLanguage() throws Exception {
        // Starting from French makes the click on "Anglais" a real change, seen as the title going
        // from "Interfaces du mod" to "Mod interfaces".
        HostFixture.run("/modlang fr");
        shown(HostFixture.run("/langue", "screen"), "text \"Interfaces du mod\"");
        HostFixture.click("Anglais");
        shown(HostFixture.run("screen"), "text \"Mod interfaces\"");
        assertEquals("en", prefs().get("modLanguage").getAsString());
    }

    @Test
    void modLangSwitchesTheModScreensToEnglish() {
        shown(HostFixture.run("/modlang en", "/modlang"), "[chat] [Langue] Ecrans du mod : anglais");
        shown(menu("screen"), "text \"Shop\"");
        // Puts French back for the tests that follow.
        HostFixture.run("/modlang fr");
    }

    @Test
    void itemLangReloadsUnlessToldNotTo() {
        Minecraft mc = Minecraft.getInstance();
        // The count is taken first so only these commands' reloads are compared: "en" adds one
        // (reloads + 1), while "fr noreload" adds none and asks the player to close and reopen
        // instead.
        int reloads = mc.reloadCount();
        shown(HostFixture.run("/itemlang en"), "[chat] [Langue] Objets et interfaces : anglais.");
        assertEquals(reloads + 1, mc.reloadCount());
        shown(HostFixture.run("/itemlang fr noreload"), "Referme et rouvre");
        assertEquals(reloads + 1, mc.reloadCount());
        // With no argument, the command reports the current language and how many entries it has.
        shown(HostFixture.run("/itemlang"), "francais. (12 entrees disponibles)");
    }

    @Test
    void frenchItemNamesAreServedToTheGame() {
        HostFixture.run("/itemlang fr");
        shown(menu("screen"), "item \"Boussole\"");
        HostFixture.run("/itemlang en");
        // In English the item shows its raw translation key instead of a French name.
        shown(menu("screen"), "item \"item.minecraft.compass\"");
    }

    @Test
    void defaultsAreAppliedOnceAtFirstStart() throws Exception {
        HostFixture.host();
        assertTrue(prefs().get("defaultsApplied").getAsBoolean());
        HostFixture.run("/itemlang en noreload");
        // A second call after the player chose English leaves "en" in place, because the defaults
        // are applied only once.
        LanguageToggle.applyDefaultsOnce();
        assertEquals("en", prefs().get("itemLanguage").getAsString());
    }
}
