package fr.evbeno.core.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.evbeno.core.client.render.NpcRenderer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.HostFixture;

/** S132–S134: hall NPCs placed by an operator, as the client sees and draws them. */
class NpcTest {

    private static ServerPlayer dev;
    private static Minecraft mc;

    @BeforeAll
    static void start() {
        HostFixture.acceptRules();
        dev = HostFixture.host().player;
        mc = Minecraft.getInstance();
    }

    private static NpcEntity npc(Iterable<Entity> entities, String id) {
        for (Entity e : entities) {
            if (e instanceof NpcEntity n && !n.isRemoved() && n.configId().equals(id)) return n;
        }
        return null;
    }

    /** Vertices per render type, each as x, y, z, red, green, blue. */
    private static final class Recorded implements MultiBufferSource {
        final Map<String, List<float[]>> types = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(net.minecraft.client.renderer.RenderType type) {
            List<float[]> out = types.computeIfAbsent(type.toString(), k -> new ArrayList<>());
            return new VertexConsumer() {
                public VertexConsumer addVertex(float x, float y, float z) { out.add(new float[]{x, y, z, 0, 0, 0}); return this; }
                public VertexConsumer setColor(int r, int g, int b, int a) {
                    float[] v = out.get(out.size() - 1);
                    v[3] = r; v[4] = g; v[5] = b;
                    return this;
                }
                public VertexConsumer setUv(float u, float v) { return this; }
                public VertexConsumer setUv1(int u, int v) { return this; }
                public VertexConsumer setUv2(int u, int v) { return this; }
                public VertexConsumer setNormal(float x, float y, float z) { return this; }
            };
        }

        boolean asked(String texture) {
            return types.keySet().stream().anyMatch(t -> t.contains(texture));
        }
    }

    private static Recorded render(NpcEntity npc) {
        Recorded out = new Recorded();
        mc.getEntityRenderDispatcher().render(npc, 0, 0, 0, npc.getYRot(), 0f, new PoseStack(), out, 0xF000F0);
        return out;
    }

    @Test
    void npcPlacedIsAnchoredSavedAndSyncedToTheClient() {
        HostFixture.run("/recraftcore npc add garde Garde", "/recraftcore npc skin garde \"recraftcore:textures/npc/garde.png\"", "tick 1");
        NpcEntity npc = npc(dev.serverLevel().getAllEntities(), "garde");
        assertTrue(npc.isNoAi() && npc.isInvulnerable() && npc.isSilent() && npc.isNoGravity());

        NpcEntity loaded = EvbenoEntities.NPC.get().create(dev.serverLevel());
        loaded.load(npc.saveWithoutId(new CompoundTag()));
        assertEquals("garde", loaded.configId());
        assertEquals("recraftcore:textures/npc/garde.png", loaded.skin());
        assertTrue(loaded.isNoAi());

        NpcEntity seen = npc(mc.level.getAllEntities(), "garde");
        assertEquals("recraftcore:textures/npc/garde.png", seen.skin());
        HostFixture.run("/recraftcore npc skin garde \"recraftcore:textures/npc/autre.png\"", "tick 1");
        assertEquals("recraftcore:textures/npc/autre.png", seen.skin());
        HostFixture.run("/recraftcore npc remove garde", "tick 1");
        assertNull(npc(mc.level.getAllEntities(), "garde"));
    }

    @Test
    void npcDrawnAsPlayerWithItsSkinTurnsItsHeadToTheNearPlayer() {
        HostFixture.run("/recraftcore npc add alex Alex", "/recraftcore npc skin alex \"recraftcore:textures/npc/alex.png\"", "tick 1");
        NpcEntity npc = npc(mc.level.getAllEntities(), "alex");
        NpcRenderer renderer = (NpcRenderer) mc.getEntityRenderDispatcher().getRenderer(npc);
        mc.player.setPos(npc.getX() + 5, npc.getY(), npc.getZ());
        assertTrue(render(npc).asked("recraftcore:textures/npc/alex.png"));
        assertFalse(renderer.getModel().isSlim());
        assertEquals(-90f, npc.yHeadRot, 0.01f);

        String value = Base64.getEncoder().encodeToString(("{\"textures\":{\"SKIN\":{\"url\":\"http://textures.minecraft.net/texture/a1\","
                + "\"metadata\":{\"model\":\"slim\"}}}}").getBytes(StandardCharsets.UTF_8));
        HostFixture.run("/recraftcore npc skintexture alex " + value + "|sig", "tick 1");
        render(npc);
        Recorded drawn = render(npc);
        assertTrue(renderer.getModel().isSlim());
        assertTrue(drawn.asked(renderer.getTextureLocation(npc).toString()));
        assertTrue(renderer.getTextureLocation(npc).getPath().startsWith("skins/"));

        mc.player.setPos(npc.getX(), npc.getY(), npc.getZ() + 20);
        npc.yHeadRot = 33f;
        render(npc);
        assertEquals(33f, npc.yHeadRot, 0.01f);
    }

    @Test
    void crateGrowsNearAndGlowsAndPanelCarriesItsLines() throws Exception {
        HostFixture.run("/recraftcore npc add caisse Caisse", "/recraftcore npc add panneau Panneau",
                "/recraftcore npc lines panneau Bienvenue|Au hall");
        Path file = HostFixture.gameDir().resolve("config/recraftcore/npcs.json");
        JsonObject root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        for (var e : root.getAsJsonArray("npcs")) {
            JsonObject n = e.getAsJsonObject();
            if (n.get("id").getAsString().equals("caisse")) n.addProperty("model", "tier2");
            if (n.get("id").getAsString().equals("panneau")) n.addProperty("model", "panneau_or");
        }
        Files.writeString(file, root.toString());
        HostFixture.run("/recraftcore reload", "tick 1");

        NpcEntity crate = npc(mc.level.getAllEntities(), "caisse");
        assertEquals(NpcCrate.TIER2, crate.crate());
        Camera camera = mc.gameRenderer.getMainCamera();
        mc.player.setPos(crate.getX() + 10, crate.getY(), crate.getZ());
        camera.setup(mc.level, mc.player, false, false, 0f);
        mc.getEntityRenderDispatcher().prepare(camera, null);
        Recorded far = render(crate);
        assertTrue(far.asked("recraftcore:textures/crate/tier2.png"));
        assertTrue(far.asked("recraftcore:textures/crate/tier2_glowmask.png"));
        List<float[]> lights = far.types.get("eyes[recraftcore:textures/entity/crate_glow.png]");
        // Floor glow then halo, each drawn from both sides; tinted blue as tier2 is.
        assertEquals(16, lights.size());
        assertEquals(0.75f * 1.3f, lights.get(2)[0], 0.01f);
        assertTrue(lights.get(0)[5] > lights.get(0)[3]);

        mc.player.setPos(crate.getX() + 1, crate.getY(), crate.getZ());
        float near = render(crate).types.get("eyes[recraftcore:textures/entity/crate_glow.png]").get(2)[0];
        assertEquals(0.75f * 1.3f * 1.12f, near, 0.01f);

        NpcEntity panel = npc(mc.level.getAllEntities(), "panneau");
        mc.font.drawnInBatch().clear();
        assertTrue(render(panel).asked("recraftcore:textures/decor/panneau_or.png"));
        assertEquals(List.of("Bienvenue", "Au hall"), mc.font.drawnInBatch().subList(0, 2));
        for (Entity e : dev.serverLevel().getAllEntities()) {
            assertFalse(e instanceof Display.TextDisplay && e.getTags().contains("rcnpc_panneau"));
        }
    }
}
