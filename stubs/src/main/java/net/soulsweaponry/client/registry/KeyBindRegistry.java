// Stand-in for the Souls Weaponry mod's client key registry (a Fabric mod, run on NeoForge through a
// Fabric compatibility layer): its key mappings and one client-tick handler per key, each sending that
// key's packet to the server, which needs a player and a connection. Only what the mod's mixin targets.
package net.soulsweaponry.client.registry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

public class KeyBindRegistry {

    private static final List<String> SENT = new ArrayList<>();
    private static KeyMapping returnFreyrSword;
    private static KeyMapping parry;

    public static void initClient() {
        returnFreyrSword = register("return_freyr_sword", GLFW.GLFW_KEY_R);
        parry = register("parry", GLFW.GLFW_KEY_RIGHT_ALT);
        // One handler per key, each run at the end of every client tick.
        onEndClientTick(client -> {
            while (returnFreyrSword.consumeClick()) send(client, "return_freyr_sword");
        });
        onEndClientTick(client -> {
            while (parry.consumeClick()) send(client, "parry");
        });
    }

    private static KeyMapping register(String name, int key) {
        KeyMapping mapping = new KeyMapping("key.soulsweaponry." + name, key, "category.soulsweaponry.main");
        Minecraft.getInstance().options.addKeyMapping(mapping);
        return mapping;
    }

    private static void onEndClientTick(Consumer<Minecraft> handler) {
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post e) -> handler.accept(Minecraft.getInstance()));
    }

    /** The key's packet, with the player's block position, sent on the client's connection. */
    private static void send(Minecraft client, String key) {
        if (client.getConnection() == null) throw new IllegalStateException("Cannot send packets when not in game!");
        SENT.add(key + " " + client.player.blockPosition().toShortString());
    }

    /** Stand-in read-back: the packets sent so far, oldest first. */
    public static List<String> sent() {
        return SENT;
    }
}
