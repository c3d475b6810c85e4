// Stand-in for the game's client-side play connection. What the player sends (commands, chat) is
// recorded and handed to the hooks the host sets to run it on the server; the tab list is kept here.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientPacketListener {
    /** Stand-in hooks set by the host: run a command (without its slash) or a chat line on the server. */
    public static Consumer<String> commandHook;
    public static Consumer<String> chatHook;

    private final Minecraft minecraft;
    private final GameProfile localGameProfile;
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();
    private final List<String> sent = new ArrayList<>();
    private ClientLevel level;
    private boolean closed;

    public ClientPacketListener(Minecraft minecraft, GameProfile localGameProfile) {
        this.minecraft = minecraft;
        this.localGameProfile = localGameProfile;
        addPlayerInfo(new PlayerInfo(localGameProfile, false));
    }

    public void sendCommand(String command) {
        if (closed) return;
        sent.add("/" + command);
        if (commandHook != null) commandHook.accept(command);
    }

    public boolean sendUnsignedCommand(String command) {
        sendCommand(command);
        return true;
    }

    public void sendChat(String message) {
        if (closed) return;
        sent.add(message);
        if (chatHook != null) chatHook.accept(message);
    }

    /** Stand-in read-back: every command ("/..." form) and chat line sent, oldest first. */
    public List<String> sent() {
        return sent;
    }

    public GameProfile getLocalGameProfile() {
        return localGameProfile;
    }

    /** Stand-in: the host adds a player to the tab list (the game does it from a packet). */
    public void addPlayerInfo(PlayerInfo info) {
        playerInfoMap.put(info.getProfile().getId(), info);
    }

    public void removePlayerInfo(UUID id) {
        playerInfoMap.remove(id);
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        return playerInfoMap.get(id);
    }

    public PlayerInfo getPlayerInfo(String name) {
        for (PlayerInfo info : playerInfoMap.values()) {
            if (info.getProfile().getName().equals(name)) return info;
        }
        return null;
    }

    public Collection<PlayerInfo> getOnlinePlayers() {
        return playerInfoMap.values();
    }

    public Collection<UUID> getOnlinePlayerIds() {
        return playerInfoMap.keySet();
    }

    public ClientLevel getLevel() {
        return level;
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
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
        setLevel(next);
        minecraft.setScreen(new ReceivingLevelScreen(() -> true, ReceivingLevelScreen.Reason.OTHER));
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}
