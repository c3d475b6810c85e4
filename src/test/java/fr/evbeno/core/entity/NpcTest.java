/*
 * Drives NPC commands and npcs.json edits through the host fixture, then inspects both the server
 * level and the client level. It checks that a placed NPC is inert, survives an NBT save and load,
 * is mirrored on the client and follows later skin changes. It also checks how the NPC is drawn:
 * model, texture, head yaw, scale, spin and text. The helpers find an NPC by its config id, pull
 * the model line out of a drawn frame and edit the config file before reloading. Each test reaches
 * its state by running commands in order on a player shared by all the tests.
 */
package fr.evbeno.core.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.HostFixture;

/** Hall NPCs placed by an operator, as the client sees and draws them. */
class NpcTest {

    /**
     * Set once in start(); the near and far cases are measured from this player after each move
     * command.
     */
    private static ServerPlayer dev;
    private static Minecraft mc;

    @BeforeAll
    static void start() {
        HostFixture.acceptRules();
        dev = HostFixture.host().player;
        mc = Minecraft.getInstance();
    }

    /**
     * Returns the first live NpcEntity with a matching configId, or null. Removed entities are
     * skipped so that an NPC still listed right after npc remove does not count, which the null
     * check after removal relies on.
     */
    private static NpcEntity npc(Iterable<Entity> entities, String id) {
        for (Entity e : entities) {
            if (e instanceof NpcEntity n && !n.isRemoved() && n.configId().equals(id)) return n;
        }
        return null;
    }

    /** The GeckoLib model line of what the level frame drew for an entity (model, bones, scale, turn). */
    private static String geo(String drawn) {
        // orElseThrow fails the test outright when the entity was drawn without a model line.
        return drawn.lines().filter(l -> l.contains("geo ")).findFirst().orElseThrow();
    }

    /** Sets a field of one NPC in npcs.json, as an operator edits the file, and reloads. */
    private static void configure(String id, String key, JsonPrimitive value) throws Exception {
        // Only ids already written to the file by an npc add command can be edited; an unknown id
        // leaves the content unchanged, and the file is still rewritten.
        Path file = HostFixture.gameDir().resolve("config/recraftcore/npcs.json");
        JsonObject root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        for (var e : root.getAsJsonArray("npcs")) {
            // JsonObject.add replaces an existing key, so the same helper both sets a field and
            // flips it later.
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) e.getAsJsonObject().add(key, value);
        }
        // The tree is written back through toString, and the reload plus one tick lets the change
        // reach the entities before the caller inspects them.
        Files.writeString(file, root.toString());
        HostFixture.run("/recraftcore reload", "tick 1");
    }

    @Test
    void npcPlacedIsAnchoredSavedAndSyncedToTheClient() {
        // The tick after the commands lets the new NPC appear in the server level before it is
        // searched.
        HostFixture.run("/recraftcore npc add garde Garde", "/recraftcore npc skin garde \"recraftcore:textures/npc/garde.png\"", "tick 1");
        NpcEntity npc = npc(dev.serverLevel().getAllEntities(), "garde");
        assertTrue(npc.isNoAi() && npc.isInvulnerable() && npc.isSilent() && npc.isNoGravity());

        // A fresh entity loaded from the saved tag shows that the config id, the skin and the
        // no-AI flag are carried by NBT.
        NpcEntity loaded = EvbenoEntities.NPC.get().create(dev.serverLevel());
        loaded.load(npc.saveWithoutId(new CompoundTag()));
        assertEquals("garde", loaded.configId());
        assertEquals("recraftcore:textures/npc/garde.png", loaded.skin());
        assertTrue(loaded.isNoAi());

        // seen is the client-side copy, and the same object shows the second skin, so a skin
        // change reaches an NPC the client already has.
        NpcEntity seen = npc(mc.level.getAllEntities(), "garde");
        assertEquals("recraftcore:textures/npc/garde.png", seen.skin());
        HostFixture.run("/recraftcore npc skin garde \"recraftcore:textures/npc/autre.png\"", "tick 1");
        assertEquals("recraftcore:textures/npc/autre.png", seen.skin());
        HostFixture.run("/recraftcore npc remove garde", "tick 1");
        assertNull(npc(mc.level.getAllEntities(), "garde"));
    }

    /** Drawn as a player with its resource skin, slim from its config, or its Mojang skin's model; head turned within 12 blocks. */
    @Test
    void npcDrawnAsPlayerWithItsSkinTurnsItsHeadToTheNearPlayer() throws Exception {
        HostFixture.run("/recraftcore npc add alex Alex", "/recraftcore npc skin alex \"recraftcore:textures/npc/alex.png\"");
        configure("alex", "slim", new JsonPrimitive(true));
        NpcEntity npc = npc(mc.level.getAllEntities(), "alex");
        // Five blocks east at the same height is inside the 12-block range, so the head turns
        // toward the player.
        HostFixture.run("move " + (npc.getX() + 5) + " " + npc.getY() + " " + npc.getZ());
        String near = HostFixture.world("Alex");
        assertTrue(near.contains(": NpcRenderer\n    model slim, head yaw -90 ")
                && near.contains("texture recraftcore:textures/npc/alex.png"), near);
        // With lookAtPlayer off, the head keeps the server's turn (the NPC's yaw) even near.
        configure("alex", "lookAtPlayer", new JsonPrimitive(false));
        assertTrue(HostFixture.world("Alex").contains("head yaw 180 "));
        configure("alex", "lookAtPlayer", new JsonPrimitive(true));
        // Beyond 12 blocks the head keeps the server's turn (the NPC's yaw), not toward the player (90).
        HostFixture.run("move " + (npc.getX() - 20) + " " + npc.getY() + " " + npc.getZ());
        HostFixture.run("tick 1");
        assertTrue(HostFixture.world("Alex").contains("head yaw 180 "));

        // The skin value is base64 JSON whose metadata asks for the slim model, with the signature
        // appended after a bar. The slim config flag is turned off first so that the slim model in
        // the frame can only come from that metadata, and the texture then resolves under
        // minecraft:skins/ instead of the resource path.
        String value = Base64.getEncoder().encodeToString(("{\"textures\":{\"SKIN\":{\"url\":\"http://textures.minecraft.net/texture/a1\","
                + "\"metadata\":{\"model\":\"slim\"}}}}").getBytes(StandardCharsets.UTF_8));
        configure("alex", "slim", new JsonPrimitive(false));
        HostFixture.run("/recraftcore npc skintexture alex " + value + "|sig", "tick 1");
        String mojang = HostFixture.world("Alex");
        assertTrue(mojang.contains("model slim") && mojang.contains("texture minecraft:skins/"), mojang);
    }

    /** A crate NPC drawn with its GeckoLib model and glow, grown when near, spinning; a panel with its plate text. */
    @Test
    void crateGrowsNearAndGlowsAndPanelCarriesItsLines() throws Exception {
        // The two panel lines are given separated by a bar and come out as two quoted strings in
        // the drawn text.
        HostFixture.run("/recraftcore npc add caisse Caisse", "/recraftcore npc add panneau Panneau",
                "/recraftcore npc lines panneau Bienvenue|Au hall");
        configure("caisse", "model", new JsonPrimitive("tier2"));
        configure("caisse", "spinning", new JsonPrimitive(true));
        configure("panneau", "model", new JsonPrimitive("panneau_or"));

        NpcEntity crate = npc(mc.level.getAllEntities(), "caisse");
        // The model name tier2 from the config shows up on the client entity as the TIER2 crate
        // value.
        assertEquals(NpcCrate.TIER2, crate.crate());
        // Ten blocks away draws the crate at scale 1.30; one block away it grows to 1.46.
        HostFixture.run("move " + (crate.getX() + 10) + " " + crate.getY() + " " + crate.getZ());
        String far = HostFixture.world("Caisse");
        assertTrue(far.contains("geo recraftcore:geo/crate/tier2.geo.json on root scale 1.30"), far);
        assertTrue(far.contains("recraftcore:textures/crate/tier2_glowmask.png, recraftcore:textures/entity/crate_glow.png"));
        HostFixture.run("move " + (crate.getX() + 1) + " " + crate.getY() + " " + crate.getZ());
        String near = HostFixture.world("Caisse");
        assertTrue(near.contains("scale 1.46"), near);
        // The spin follows the client level's clock: 10 ticks later the crate has turned.
        HostFixture.run("tick 10");
        String later = HostFixture.world("Caisse");
        // Comparing only the model lines isolates the spin from anything else that differs between
        // the two frames.
        assertNotEquals(geo(near), geo(later), later);

        String panel = HostFixture.world("Panneau");
        assertTrue(panel.contains("geo recraftcore:geo/decor/panneau_or.geo.json")
                && panel.contains("text \"Bienvenue\" \"Au hall\""), panel);
        // The panel text is drawn by the NPC itself, so no server TextDisplay carrying the panel's
        // tag may exist.
        for (Entity e : dev.serverLevel().getAllEntities()) {
            assertFalse(e instanceof Display.TextDisplay && e.getTags().contains("rcnpc_panneau"));
        }
    }
}
