package fr.evbeno.core.skin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.evbeno.core.client.emote.ClientEmotes;
import fr.evbeno.core.network.EquipSkinC2S;
import fr.evbeno.core.network.Net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.HostFixture;

/** The local player drawn with its cosmetics, particles and emote (S135–S137). */
class SkinRenderTest {

    /** The textures asked for while rendering, and the V of every vertex written, in order. */
    private static final List<String> TEXTURES = new ArrayList<>();
    private static final List<Float> V = new ArrayList<>();

    @BeforeAll
    static void acceptRules() {
        HostFixture.acceptRules();
    }

    /** Renders the local player as the level renderer does, with a buffer source that keeps what it gets. */
    private static PlayerRenderer render() {
        TEXTURES.clear();
        V.clear();
        Minecraft mc = Minecraft.getInstance();
        MultiBufferSource buffers = type -> {
            TEXTURES.add(type.name() + " " + type.texture());
            return new VertexConsumer() {
                public VertexConsumer addVertex(float x, float y, float z) { return this; }
                public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
                public VertexConsumer setUv(float u, float v) { V.add(v); return this; }
                public VertexConsumer setUv1(int u, int v) { return this; }
                public VertexConsumer setUv2(int u, int v) { return this; }
                public VertexConsumer setNormal(float x, float y, float z) { return this; }
            };
        };
        mc.getEntityRenderDispatcher().render(mc.player, 0, 0, 0, 0, 1, new PoseStack(), buffers, 0xF000F0);
        return (PlayerRenderer) mc.getEntityRenderDispatcher().getRenderer((AbstractClientPlayer) mc.player);
    }

    /** S135: a worn piece is drawn on its limb with its glow pass and its membrane, whose UVs ignore the strip frame. */
    @Test
    void wornCosmeticDrawsModelGlowAndMembrane() {
        SkinService.grantOrCompensate(HostFixture.host().player, "frost_cape");
        Net.toServer(new EquipSkinC2S("body", "frost_cape"));
        render();
        assertTrue(TEXTURES.contains("entity_cutout_no_cull recraftcore:textures/skin/frost_cape.png"), TEXTURES::toString);
        assertTrue(TEXTURES.contains("entity_cutout_no_cull_z_offset recraftcore:textures/skin/frost_cape_glowmask.png"));
        assertTrue(TEXTURES.contains("entity_cutout_no_cull recraftcore:textures/skin/frost_cape_membrane.png"));
        // Both faces of the one panel, on the sheet rows 0..128 of 256, not squeezed into a quarter frame.
        assertEquals(List.of(0.5f, 0f, 0f, 0.5f, 0.5f, 0f, 0f, 0.5f), V);
    }

    /** S136: a worn aura's emitters make particles through the registered skin particle types. */
    @Test
    void wornAuraEmitsSkinParticles() {
        Minecraft mc = Minecraft.getInstance();
        Net.toServer(new EquipSkinC2S("aura", "frost_energy"));
        mc.particleEngine.clearParticles();
        // The brightest emitter gives a particle every fourth tick.
        HostFixture.run("tick 5");
        assertTrue(Integer.parseInt(mc.particleEngine.countParticles()) > 0);
    }

    /** S137: an emote's keyframes pose the player model, and the sleeve follows the arm. */
    @Test
    void emotePosesThePlayerModel() throws InterruptedException {
        ClientEmotes.request("wave");
        // The wave holds the arm at -149 degrees from 0.3 s to 1.1 s.
        Thread.sleep(500);
        PlayerModel<AbstractClientPlayer> model = render().getModel();
        assertEquals(Math.toRadians(-149), model.rightArm.xRot, 1e-3);
        assertEquals(model.rightArm.xRot, model.rightSleeve.xRot);
    }
}
