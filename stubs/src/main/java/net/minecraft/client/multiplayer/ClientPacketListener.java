// Stand-in for the game's client-side play connection. The commands the player sends are handed to
// the hook the host sets to run them on the server; the tab list is kept here.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientPacketListener {
    /** Stand-in hook set by the host: run a command (without its slash) on the server. */
    public static Consumer<String> commandHook;

    private final Minecraft minecraft;
    private final GameProfile localGameProfile;
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();
    private boolean closed;

    public ClientPacketListener(Minecraft minecraft, GameProfile localGameProfile) {
        this.minecraft = minecraft;
        this.localGameProfile = localGameProfile;
        playerInfoMap.put(localGameProfile.getId(), new PlayerInfo(localGameProfile));
    }

    public void sendCommand(String command) {
        if (closed) return;
        if (commandHook != null) commandHook.accept(command);
    }

    public GameProfile getLocalGameProfile() {
        return localGameProfile;
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        return playerInfoMap.get(id);
    }

    /**
     * The server moved this client's player to another dimension: the client makes a level for it,
     * moves its player there and shows the loading screen until the level is ready (here at once).
     */
    public void handleRespawn(ResourceKey<Level> dimension) {
        ClientLevel next = new ClientLevel(dimension);
        LocalPlayer player = minecraft.player;
        player.setLevel(next);
        next.addEntity(player);
        minecraft.level = next;
        minecraft.setScreen(new ReceivingLevelScreen(() -> true, ReceivingLevelScreen.Reason.OTHER));
    }

    public void close() {
        closed = true;
    }
}
