/*
 * Starts the host with HostFixture.host() and checks what game start leaves behind: the npc entity
 * type and the open_menu payload are registered, default JSON configs are written under
 * config/recraftcore, and ConfigManager.load reads them back. The second test rewrites
 * configVersion to an old value and expects a backup plus a regenerated file with a higher
 * version. The third checks the client side: the two key mappings, a non-empty item language
 * overlay and the NPC renderer.
 */
package fr.evbeno.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.evbeno.core.client.lang.ItemLanguageOverlay;
import fr.evbeno.core.client.render.NpcRenderer;
import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.entity.EvbenoEntities;
import fr.evbeno.core.entity.NpcEntity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;

import org.junit.jupiter.api.Test;

import standin.HostFixture;
import standin.Loopback;

/** The mod loads on the host, on both sides. */
class StartTest {

    /**
     * Resolves a file in the mod's config folder under the host's game directory, where the
     * defaults are expected to be written.
     */
    private static Path config(String file) {
        return HostFixture.gameDir().resolve("config/recraftcore").resolve(file);
    }

    @Test
    void gameStartRegistersAndWritesDefaultsThenReadsThemBack() throws Exception {
        // Every test here calls host() before reading registries or files, so it does not depend
        // on which test runs first.
        HostFixture.host();
        assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(EvbenoCore.rl("npc")));
        assertNotNull(Loopback.registration(EvbenoCore.rl("open_menu")));
        Path rules = config("rules.json");
        assertTrue(Files.isRegularFile(rules));

        // Edits only the title on disk and leaves the rest of the generated JSON as it is, so the
        // reload sees a valid file that differs in one field.
        JsonObject json = JsonParser.parseString(Files.readString(rules)).getAsJsonObject();
        json.addProperty("title", "Reglement de test");
        Files.writeString(rules, json.toString());
        ConfigManager.load();
        assertEquals("Reglement de test", ConfigManager.rules().title);
        // Checks that the file on disk still holds the edited title after the reload.
        assertTrue(Files.readString(rules).contains("Reglement de test"));
    }

    @Test
    void outdatedConfigIsBackedUpAndRegenerated() throws Exception {
        HostFixture.host();
        Path menu = config("menu.json");
        JsonObject json = JsonParser.parseString(Files.readString(menu)).getAsJsonObject();
        // Setting configVersion to 1 makes the file look outdated; the load is expected to keep a
        // copy named after that version (menu.json.bak-v1) and write a new file whose version is
        // greater than 1.
        json.addProperty("configVersion", 1);
        Files.writeString(menu, json.toString());
        ConfigManager.load();
        assertTrue(Files.isRegularFile(config("menu.json.bak-v1")));
        int current = JsonParser.parseString(Files.readString(menu)).getAsJsonObject().get("configVersion").getAsInt();
        assertTrue(current > 1);
    }

    @Test
    void clientStartRegistersKeysOverlayAndRenderer() {
        HostFixture.host();
        Minecraft mc = Minecraft.getInstance();
        assertTrue(Arrays.stream(mc.options.keyMappings).map(KeyMapping::getName).toList()
                .containsAll(List.of("key.recraftcore.menu", "key.recraftcore.quests")));
        assertTrue(ItemLanguageOverlay.size() > 0);
        // The NpcEntity is only constructed here, in the client level, so the dispatcher can be
        // asked which renderer it maps to.
        assertInstanceOf(NpcRenderer.class, mc.getEntityRenderDispatcher()
                .getRenderer(new NpcEntity(EvbenoEntities.NPC.get(), mc.level)));
    }
}
