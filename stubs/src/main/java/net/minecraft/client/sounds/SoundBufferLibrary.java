// Stand-in for the game's SoundBufferLibrary: opens a sound's .ogg from the resources on the class path.
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.JOrbisAudioStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;

import net.minecraft.resources.ResourceLocation;

public class SoundBufferLibrary {
    /** {@code location} is the file, e.g. {@code minecraft:sounds/music/x.ogg}. */
    public CompletableFuture<AudioStream> getStream(ResourceLocation location, boolean repeatInstantly) {
        String path = "/assets/" + location.getNamespace() + "/" + location.getPath();
        InputStream in = SoundBufferLibrary.class.getResourceAsStream(path);
        if (in == null) return CompletableFuture.failedFuture(new IOException("No sound file " + location));
        try {
            return CompletableFuture.completedFuture(new JOrbisAudioStream(in));
        } catch (IOException e) {
            return CompletableFuture.failedFuture(e);
        }
    }
}
