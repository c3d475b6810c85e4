// Stand-in for the game's JOrbisAudioStream: takes the stream but decodes nothing (sounds are silent here).
package com.mojang.blaze3d.audio;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.AudioStream;

public class JOrbisAudioStream implements AudioStream {
    private final InputStream input;

    public JOrbisAudioStream(InputStream input) throws IOException {
        this.input = input;
    }

    @Override
    public AudioFormat getFormat() {
        return new AudioFormat(44100.0F, 16, 2, true, false);
    }

    /** No samples are decoded, so the stream reads as already ended. */
    @Override
    public ByteBuffer read(int size) throws IOException {
        return ByteBuffer.allocate(0);
    }

    @Override
    public void close() throws IOException {
        input.close();
    }
}
