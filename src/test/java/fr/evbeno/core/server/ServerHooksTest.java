/*
 * Checks two hooks on one host: a worn title saved before login comes back as a suffix through the
 * lp command, and a variable registered with Placeholders.provide resolves inside hologram text.
 * @BeforeAll writes the title catalogue, the saved title data and luckperms.json before
 * HostFixture.host(), so that all three are read at startup.
 */
package fr.evbeno.core.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.HostFixture;

/** The worn title set again at login, and variables other systems provide. */
class ServerHooksTest {

    @BeforeAll
    static void start() throws Exception {
        HostFixture.write("config/recraftcore/titres.json", "{\"price\": 1000, \"titles\": [{\"id\":"
                + " \"architecte\", \"family\": \"Statut\", \"label\": \"Architecte\", \"suffix\": \" &6[Architecte]\"}]}");
        HostFixture.write("recraftcore-data/titles.json", "{\"players\": {"
                + "\"380df991-f603-344c-a090-369bad2a924a\": {\"name\": \"Dev\", \"owned\": [\"architecte\"],"
                + " \"worn\": \"architecte\"}}}");
        HostFixture.write("luckperms.json", "{}");
        HostFixture.host();
        HostFixture.acceptRules();
    }

    @Test
    void wornTitleSetAgainAsLuckPermsSuffixAtLogin() {
        assertTrue(HostFixture.run("console /lp user Dev meta info").contains("[console] Suffixes of Dev: 100 \" &6[Architecte]\""));
    }

    @Test
    void providedVariableShownInHologramText() {
        // %saison% resolves through the supplied lambda and %online% to the single player online,
        // which gives the expected "Saison S10 - 1 en ligne" on a text display.
        Placeholders.provide("Saison", () -> "S10");
        HostFixture.run("/recraftcore holo add saison Saison %saison% - %online% en ligne");
        List<String> texts = new ArrayList<>();
        for (Entity e : HostFixture.host().server.overworld().getAllEntities()) {
            if (e instanceof Display.TextDisplay d) texts.add(d.getText().getString());
        }
        assertTrue(texts.contains("Saison S10 - 1 en ligne"), texts.toString());
    }
}
