// Stand-in for the game's SoundManager: a played sound prints "[sound] <id>" and is kept while it
// lasts (ticking sounds until they stop); nothing is heard.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

import standin.Out;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    public void play(SoundInstance sound) {
        Out.line("[sound] " + sound.getLocation());
        if (sound instanceof TickableSoundInstance || sound.isLooping()) playing.add(sound);
    }

    /** Ticks the ticking sounds; those that stopped are dropped. */
    public void tick(boolean isGamePaused) {
        if (isGamePaused) return;
        for (SoundInstance sound : new ArrayList<>(playing)) {
            if (sound instanceof TickableSoundInstance t) {
                if (!t.isStopped()) t.tick();
                if (t.isStopped()) playing.remove(sound);
            }
        }
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound) && !(sound instanceof TickableSoundInstance t && t.isStopped());
    }

    public void stop(SoundInstance sound) {
        playing.remove(sound);
    }

    public void stop(ResourceLocation id, SoundSource source) {
        playing.removeIf(s -> (id == null || s.getLocation().equals(id)) && (source == null || s.getSource() == source));
    }

    public void stop() {
        playing.clear();
    }
}
