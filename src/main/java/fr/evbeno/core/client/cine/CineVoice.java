/*
 * Plays a film voice-over from an OGG file on disk rather than a packaged resource, on the master
 * channel, unlooped and at full volume. When the sound engine calls getStream, the file is opened
 * and decoded on the background executor and the stream comes back through a future; a read
 * failure completes that future exceptionally.
 */
package fr.evbeno.core.client.cine;

import com.mojang.blaze3d.audio.JOrbisAudioStream;

import fr.evbeno.core.EvbenoCore;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import net.minecraft.Util;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

/**
 * Une voix-off de film, lue depuis un fichier OGG plutôt que depuis une ressource packagée.
 */
public final class CineVoice extends AbstractSoundInstance {

    private final Path file;

    public CineVoice(Path file) {
        super(EvbenoCore.rl("cine_voice"), SoundSource.MASTER, SoundInstance.createUnseededRandom());
        this.file = file;
        // Relative placement with no attenuation keeps the voice at one loudness wherever the
        // listener moves.
        this.relative = true;
        this.attenuation = Attenuation.NONE;
        this.looping = false;
        this.volume = 1f;
        this.pitch = 1f;
    }

    @Override
    public CompletableFuture<AudioStream> getStream(SoundBufferLibrary loader, Sound sound, boolean repeatInstantly) {
        // Le fichier est ouvert hors du thread appelant.
        return CompletableFuture.supplyAsync(() -> {
            try {
                return new JOrbisAudioStream(new BufferedInputStream(Files.newInputStream(file)));
            } catch (IOException e) {
                // The supplier lambda cannot throw the checked IOException, so it is wrapped to
                // fail the future.
                throw new UncheckedIOException(e);
            }
        }, Util.backgroundExecutor());
    }
}
