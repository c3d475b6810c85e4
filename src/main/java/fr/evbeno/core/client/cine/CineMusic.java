package fr.evbeno.core.client.cine;

import com.mojang.blaze3d.audio.JOrbisAudioStream;

import fr.evbeno.core.EvbenoCore;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import javax.sound.sampled.AudioFormat;

import net.minecraft.Util;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * La musique de fond d'un film : jouée depuis un fichier OGG plutôt que depuis les ressources,
 * sur {@link net.minecraft.sounds.SoundSource#MASTER}. La sortie se fait en fondu via
 * {@link #fadeOut}.
 */
public final class CineMusic extends AbstractTickableSoundInstance {

    /**
     * Number of tick calls the fade-out lasts.
     */
    private static final int FADE_TICKS = 20;

    private final Path file;
    private final float full;
    /**
     * -1 means no fade has started. fadeOut sets it once, and tick counts it down.
     */
    private int fadeLeft = -1;
    /** Reprise en cours de route : on décode depuis le début, puis on jette les premières
     *  secondes. */
    private final double startAt;

    public CineMusic(Path file, float volume) {
        this(file, volume, 0);
    }

    public CineMusic(Path file, float volume, double startAt) {
        super(SoundEvent.createVariableRangeEvent(
                        EvbenoCore.rl("cine_music")),
                SoundSource.MASTER, SoundInstance.createUnseededRandom());
        this.file = file;
        this.full = volume;
        // A negative start is clamped to 0, which plays from the beginning with no skip.
        this.startAt = Math.max(0, startAt);
        this.relative = true;
        this.attenuation = Attenuation.NONE;
        this.looping = false;
        this.volume = volume;
        this.pitch = 1f;
    }

    /** Vrai une fois le fondu de sortie lancé. */
    public boolean fading() {
        return fadeLeft >= 0;
    }

    public void fadeOut() {
        // A second call while the fade runs does not restart the countdown.
        if (fadeLeft < 0) fadeLeft = FADE_TICKS;
    }

    @Override
    public void tick() {
        if (fadeLeft < 0) return; // musique normale : le moteur joue jusqu'au bout
        fadeLeft--;
        // Linear ramp down from full. With full 0.8, the first call leaves fadeLeft at 19 and the
        // value at 0.8 * 19 / 20 = 0.76. Math.max holds it at 0 on the one extra call after the
        // count reaches 0.
        volume = full * Math.max(0, fadeLeft) / FADE_TICKS;
        if (fadeLeft <= 0) stop(); // silencieux : on libère le stream
    }

    @Override
    public CompletableFuture<AudioStream> getStream(SoundBufferLibrary loader, Sound sound, boolean repeatInstantly) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // A checked IOException cannot leave the supplier, so it is logged and wrapped.
                // The returned future then completes exceptionally.
                var input = new BufferedInputStream(Files.newInputStream(file));
                try {
                    var ogg = new JOrbisAudioStream(input);
                    // Only a positive start wraps the stream in Skipped.
                    return startAt > 0 ? Skipped.of(ogg, startAt) : ogg;
                } catch (IOException | RuntimeException e) {
                    try {
                        input.close();
                    } catch (IOException suppressed) {
                        e.addSuppressed(suppressed);
                    }
                    throw e;
                }
            } catch (IOException e) {
                EvbenoCore.LOGGER.warn("[EvbenoCore] Film music stream failed for {}: {}", file, e.toString());
                throw new UncheckedIOException(e);
            } catch (RuntimeException e) {
                // On journalise et on propage.
                EvbenoCore.LOGGER.warn("[EvbenoCore] Film music stream failed for {}: {}", file, e.toString());
                throw e;
            }
        }, Util.backgroundExecutor());
    }

    /** Lit et jette les premières secondes du flux, puis rend la suite telle quelle. */
    private static final class Skipped implements AudioStream {
        /**
         * Upper bound on the bytes requested per read while skipping. It also keeps the int cast
         * below in range.
         */
        private static final int CHUNK = 64 * 1024;

        private final AudioStream in;
        /**
         * Surplus from the last skip read, handed out once before reading from in again. It is
         * null when the skip ended exactly on a read boundary.
         */
        private ByteBuffer pending;

        private Skipped(AudioStream in, ByteBuffer pending) {
            this.in = in;
            this.pending = pending;
        }

        static AudioStream of(AudioStream in, double seconds) throws IOException {
            var format = in.getFormat();
            // A reported frame size below 1 counts as 1.
            int frame = Math.max(1, format.getFrameSize());
            // Seconds become whole frames before bytes, so the skip always lands on a frame
            // boundary. For example, 2.5 s at 44100 frames/s with 4-byte frames gives 110250
            // frames, which is 441000 bytes.
            long skip = (long) (seconds * format.getFrameRate()) * frame;
            while (skip > 0) {
                // A read may return fewer bytes than asked, so the loop subtracts what actually
                // came.
                ByteBuffer read = in.read((int) Math.min(skip, CHUNK));
                if (!read.hasRemaining()) return new Skipped(in, null); // plus court que le saut
                // The read went past the target, so keep the bytes after the skip point.
                if (read.remaining() > skip) {
                    read.position(read.position() + (int) skip);
                    return new Skipped(in, read);
                }
                skip -= read.remaining();
            }
            return new Skipped(in, null);
        }

        @Override
        public AudioFormat getFormat() {
            return in.getFormat();
        }

        @Override
        public ByteBuffer read(int size) throws IOException {
            // pending is returned whole, even when it holds more than size bytes.
            if (pending != null && pending.hasRemaining()) {
                ByteBuffer out = pending;
                pending = null;
                return out;
            }
            return in.read(size);
        }

        @Override
        public void close() throws IOException {
            in.close();
        }
    }
}
