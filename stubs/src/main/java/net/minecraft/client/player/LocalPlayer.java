// Stand-in for the game's LocalPlayer: the player of this client, with its connection to the server;
// messages it receives go to the HUD (chat or action bar), which prints them.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;
    protected final Minecraft minecraft;
    /** Where the player walks during its next tick (the host's move line), or null. */
    private Vec3 walkingTo;

    /** The host logs the client in: a new connection is made for this player's profile. */
    public LocalPlayer(Minecraft minecraft, ClientLevel clientLevel, GameProfile gameProfile) {
        this(minecraft, clientLevel, new ClientPacketListener(minecraft, gameProfile));
    }

    public LocalPlayer(Minecraft minecraft, ClientLevel clientLevel, ClientPacketListener connection) {
        super(clientLevel, connection.getLocalGameProfile());
        this.minecraft = minecraft;
        this.connection = connection;
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        if (actionBar) minecraft.gui.setOverlayMessage(message, false);
        else minecraft.gui.getChat().addMessage(message);
    }

    @Override
    public void sendSystemMessage(Component message) {
        minecraft.gui.getChat().addMessage(message);
    }

    /** A sound made by this player, heard by this client. */
    public void playSound(SoundEvent sound, float volume, float pitch) {
        level().playLocalSound(getX(), getY(), getZ(), sound, SoundSource.PLAYERS, volume, pitch, false);
    }

    /** Stand-in, for the host's move line: the player walks there during its next tick (no physics). */
    public void walkTo(double x, double y, double z) {
        walkingTo = new Vec3(x, y, z);
    }

    /** One tick: the previous position and walk distance are kept, then the walk is made, its ground adding to walkDist. */
    @Override
    public void tick() {
        super.tick();
        if (walkingTo != null) {
            double dx = walkingTo.x - getX();
            double dz = walkingTo.z - getZ();
            walkDist += (float) Math.sqrt(dx * dx + dz * dz) * 0.6f;
            setPos(walkingTo);
            walkingTo = null;
        }
    }
}
