package fr.evbeno.core.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.HostFixture.shown;

import fr.evbeno.core.client.cine.CineClient;
import fr.evbeno.core.client.cine.CineScreen;
import fr.evbeno.core.network.HudS2C;
import fr.evbeno.core.network.Net;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.soulsweaponry.client.registry.KeyBindRegistry;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.HostFixture;

/** The client mixins and the film's refusals (in combat, screens it holds back). */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ClientMixinsTest {

    private static Minecraft mc() {
        HostFixture.host();
        return Minecraft.getInstance();
    }

    private static void toDimension(ResourceKey<Level> dimension) {
        HostFixture.host().player.teleportTo(HostFixture.host().server.getLevel(dimension), 0.5, 70, 0.5, 0f, 0f);
    }

    /** A player hit by another living entity is in combat, and the film is refused. */
    @Test
    void a_playRefusedInCombat() {
        List<String> out = HostFixture.run("login Bob", "hurt 2 Bob", "console /recraftcore cine play Dev");
        shown(out, "[chat] Tu es en combat. Réessaie dans 10s.");
        shown(out, "Film impossible");
        assertFalse(mc().screen instanceof CineScreen);
    }

    /** A world switch shows the loading screen; during a film it can't replace the film's screen; just after, it is black. */
    @Test
    void b_loadingScreenHeldBackThenBlack() throws Exception {
        HostFixture.run("tick 1");
        toDimension(Level.NETHER);
        assertEquals(Level.NETHER, mc().level.dimension());
        shown(HostFixture.run("screen"), "multiplayer.downloadingTerrain");
        HostFixture.run("tick 1", "console /recraftcore cine scene accueil Dev", "tick 2");
        toDimension(Level.END);
        assertEquals(Level.END, mc().level.dimension());
        assertInstanceOf(CineScreen.class, mc().screen);
        // The film's end puts the player back in the nether, behind the film's screen.
        HostFixture.run("console /recraftcore cine stop Dev", "tick 1");
        Thread.sleep(1600);
        HostFixture.run("tick 1");
        assertTrue(CineClient.hidesLoading());
        toDimension(Level.OVERWORLD);
        assertInstanceOf(ReceivingLevelScreen.class, mc().screen);
        // Solid black: only the screen's name line, no "loading terrain" text drawn.
        List<String> drawn = HostFixture.run("screen");
        assertEquals(1, drawn.size(), drawn.toString());
        HostFixture.run("tick 1");
    }

    /** During a film the camera is on the film's orbit (13 blocks from its target), pulled in before a wall. */
    @Test
    void c_cameraTakesFilmPoseWithWallPullIn() throws Exception {
        HostFixture.run("console /recraftcore cine scene accueil Dev", "tick 2");
        Thread.sleep(350);
        HostFixture.run("tick 1");
        Vec3 target = new Vec3(0.5, 102.62, 0.5);
        assertEquals(13.0, mc().gameRenderer.getMainCamera().getPosition().distanceTo(target), 0.05);
        // A stone shell 3 to 4 blocks around the target.
        for (int x = -5; x <= 5; x++) for (int y = -5; y <= 5; y++) for (int z = -5; z <= 5; z++) {
            double d = Math.sqrt(x * x + y * y + z * z);
            if (d >= 3 && d < 4.5) mc().level.setBlock(BlockPos.containing(target.add(x, y, z)), Blocks.STONE.defaultBlockState(), 3);
        }
        HostFixture.run("tick 1");
        assertTrue(mc().gameRenderer.getMainCamera().getPosition().distanceTo(target) < 4.0);
        HostFixture.run("console /recraftcore cine stop Dev");
    }

    /** GuiClock's clock is drawn after the HUD, and skipped while "clock" is on the hide list. */
    @Test
    void d_clockSkippedWhileHidden() throws Exception {
        Thread.sleep(1600);
        HostFixture.run("tick 1");
        ServerPlayer p = HostFixture.host().player;
        assertTrue(HostFixture.run("hud").stream().anyMatch(l -> l.matches("\\s*text \"\\d\\d:\\d\\d\" at \\d+,5")));
        Net.toClient(p, new HudS2C(List.of("clock")));
        assertFalse(HostFixture.run("hud").stream().anyMatch(l -> l.matches("\\s*text \"\\d\\d:\\d\\d\" at \\d+,5")));
        Net.toClient(p, new HudS2C(List.of()));
    }

    /** With no player, Souls Weaponry's key handlers are skipped and the keys released; in game they send. */
    @Test
    void e_soulsKeysSkippedOutsideTheWorld() {
        KeyMapping parry = KeyMapping.byName("key.soulsweaponry.parry");
        LocalPlayer me = mc().player;
        mc().player = null;
        try {
            KeyMapping.click(parry.getKey());
            KeyMapping.set(parry.getKey(), true);
            HostFixture.run("tick 1");
        } finally {
            mc().player = me;
        }
        assertFalse(parry.isDown());
        assertTrue(KeyBindRegistry.sent().isEmpty());
        HostFixture.run("key key.soulsweaponry.parry");
        assertTrue(KeyBindRegistry.sent().get(0).startsWith("parry "));
    }
}
