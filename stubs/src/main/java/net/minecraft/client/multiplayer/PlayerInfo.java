// Stand-in for the game's PlayerInfo: a tab-list entry (profile, latency, display name, skin).
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;

public class PlayerInfo {
    private final GameProfile profile;
    private final boolean enforcesSecureChat;
    private int latency;
    private Component tabListDisplayName;

    public PlayerInfo(GameProfile profile, boolean enforcesSecureChat) {
        this.profile = profile;
        this.enforcesSecureChat = enforcesSecureChat;
    }

    public GameProfile getProfile() {
        return profile;
    }

    public int getLatency() {
        return latency;
    }

    public void setLatency(int latency) {
        this.latency = latency;
    }

    public Component getTabListDisplayName() {
        return tabListDisplayName;
    }

    public void setTabListDisplayName(Component name) {
        this.tabListDisplayName = name;
    }

    public PlayerSkin getSkin() {
        return Minecraft.getInstance().getSkinManager().getInsecureSkin(profile);
    }

    public boolean enforcesSecureChat() {
        return enforcesSecureChat;
    }
}
