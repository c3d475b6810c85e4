// Stand-in for the game's ClientboundSetSubtitleTextPacket: sets the subtitle text shown on the player's screen.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetSubtitleTextPacket(Component text) implements Packet<ClientGamePacketListener> {
    public Component getText() {
        return text;
    }
}
