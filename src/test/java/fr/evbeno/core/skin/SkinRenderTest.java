package fr.evbeno.core.skin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.evbeno.core.client.emote.ClientEmotes;
import fr.evbeno.core.network.EquipSkinC2S;
import fr.evbeno.core.network.Net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.HostFixture;

/** The local player drawn with its cosmetics, particles and emote, seen in third person; another player in view with his. */
class SkinRenderTest {

    @BeforeAll
    static void acceptRules() {
        HostFixture.acceptRules();
        Minecraft.getInstance().options.setCameraType(CameraType.THIRD_PERSON_BACK);
    }

    private static void wear(ServerPlayer player, String slot, String id) {
        SkinService.grantOrCompensate(player, id);
        HostFixture.sendAs(player, new EquipSkinC2S(slot, id));
    }

    /** A worn piece is drawn on its limb with its glow pass and its membrane; the membrane ignores the strip frame. */
    @Test
    void wornCosmeticDrawsModelGlowAndMembrane() {
        wear(HostFixture.host().player, "body", "frost_cape");
        String dev = HostFixture.world("Dev");
        assertTrue(dev.contains(": PlayerRenderer\n    model wide, ")
                && dev.contains("geo recraftcore:geo/skin/frost_cape.geo.json on body "), dev);
        assertTrue(dev.contains("recraftcore:textures/skin/frost_cape_glowmask.png")
                && dev.contains("recraftcore:textures/skin/frost_cape_membrane.png"), dev);
        // The membrane (the only part writing vertices here): both faces span the sheet rows 0..128 of 256.
        Minecraft mc = Minecraft.getInstance();
        List<Float> v = new ArrayList<>();
        MultiBufferSource buffers = type -> new VertexConsumer() {
            public VertexConsumer addVertex(float x, float y, float z) { return this; }
            public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
            public VertexConsumer setUv(float u, float vv) { v.add(vv); return this; }
            public VertexConsumer setUv1(int u, int vv) { return this; }
            public VertexConsumer setUv2(int u, int vv) { return this; }
            public VertexConsumer setNormal(float x, float y, float z) { return this; }
        };
        mc.getEntityRenderDispatcher().render(mc.player, 0, 0, 0, 0, 1, new PoseStack(), buffers, 0xF000F0);
        assertEquals(List.of(0.5f, 0f, 0f, 0.5f, 0.5f, 0f, 0f, 0.5f), v);
    }

    /** Another player in view is drawn with his worn piece and his aura's particles; out of view, not at all. */
    @Test
    void anotherPlayerInViewIsDrawnWithHisLooks() {
        // Dev's own aura off, so the particles left are Bob's.
        Net.toServer(new EquipSkinC2S("aura", ""));
        ServerPlayer bob = HostFixture.host().login("Bob", 0);
        wear(bob, "body", "frost_cape");
        HostFixture.sendAs(bob, new EquipSkinC2S("aura", "frost_energy"));
        HostFixture.run("move 5 0 0", "tick 60");
        List<String> world = HostFixture.run("world");
        String drawn = String.join("\n", world);
        assertTrue(drawn.contains("  Bob ") && drawn.contains("geo recraftcore:geo/skin/frost_cape.geo.json on body "), drawn);
        String mote = world.stream().filter(l -> l.startsWith("  particles")).flatMap(l -> l.lines())
                .filter(l -> l.startsWith("    recraftcore:mote ")).findFirst().orElseThrow();
        String[] at = mote.substring(mote.indexOf(" around ") + 8).split(" ");
        assertTrue(bob.distanceToSqr(Double.parseDouble(at[0]), Double.parseDouble(at[1]), Double.parseDouble(at[2])) < 4, mote);
        // Out of view (his particles left to die out too).
        HostFixture.run("move 300 0 0", "tick 60");
        assertFalse(String.join("\n", HostFixture.run("world")).contains("  Bob "));
    }

    /** A worn aura's emitters keep particles of the registered skin particle types alive around the player. */
    @Test
    void wornAuraEmitsSkinParticles() {
        Net.toServer(new EquipSkinC2S("aura", "frost_energy"));
        // The brightest emitter gives a particle every fourth tick.
        HostFixture.run("tick 5");
        String mote = HostFixture.run("world").stream().filter(l -> l.startsWith("  particles"))
                .flatMap(l -> l.lines()).filter(l -> l.startsWith("    recraftcore:mote ")).findFirst().orElseThrow();
        String[] at = mote.substring(mote.indexOf(" around ") + 8).split(" ");
        AbstractClientPlayer me = Minecraft.getInstance().player;
        assertTrue(me.distanceToSqr(Double.parseDouble(at[0]), Double.parseDouble(at[1]), Double.parseDouble(at[2])) < 4, mote);
    }

    /** An emote's keyframes pose the player model's arms. */
    @Test
    void emotePosesThePlayerModel() throws InterruptedException {
        ClientEmotes.request("wave");
        // The wave holds the arm at -149 degrees from 0.3 s to 1.1 s.
        Thread.sleep(500);
        String dev = HostFixture.world("Dev");
        assertTrue(dev.contains(", right arm -149 "), dev);
    }
}
