// Stand-in for the game's MusicManager: the game's background music, played on the MUSIC source.
package net.minecraft.client.sounds;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundSource;

public class MusicManager {
    private final Minecraft minecraft;

    public MusicManager(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Stops the game's music that is playing. */
    public void stopPlaying() {
        minecraft.getSoundManager().stop(null, SoundSource.MUSIC);
    }
}
