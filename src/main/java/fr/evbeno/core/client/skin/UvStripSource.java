/*
 * Wraps a buffer source so that every vertex consumer it hands out squeezes V into one frame's
 * slice of a vertical strip texture. getBuffer wraps each delegate buffer in Offset, which
 * rewrites only setUv, and unwrap gives back the delegate.
 */
package fr.evbeno.core.client.skin;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.neoforged.neoforge.client.model.pipeline.VertexConsumerWrapper;

/**
 * Scales and offsets every V coordinate so a vertical strip texture draws only its
 * <em>current frame</em>.
 */
public final class UvStripSource implements MultiBufferSource {

	private final MultiBufferSource delegate;
	private final int frames;
	private final int frame;

	private UvStripSource(MultiBufferSource delegate, int frames, int frame) {
		this.delegate = delegate;
		this.frames = frames;
		this.frame = frame;
	}

	public static MultiBufferSource wrap(MultiBufferSource source, int frames, int frame) {
		// A count of one frame or fewer returns the source unchanged, so Offset never divides by
		// zero frames.
		return frames <= 1 ? source : new UvStripSource(source, frames, frame);
	}

	/** The wrapped buffer source, or {@code source} itself when it isn't wrapped. */
	public static MultiBufferSource unwrap(MultiBufferSource source) {
		return source instanceof UvStripSource strip ? strip.delegate : source;
	}

	@Override
	public VertexConsumer getBuffer(RenderType type) {
		return new Offset(delegate.getBuffer(type), frames, frame);
	}

	private static final class Offset extends VertexConsumerWrapper {

		private final float scale;
		private final float shift;

		Offset(VertexConsumer parent, int frames, int frame) {
			super(parent);
			this.scale = 1f / frames;
			this.shift = (float) frame / frames;
		}

		@Override
		public VertexConsumer setUv(float u, float v) {
			// With 4 frames and frame 2, scale is 0.25 and shift is 0.5, so V 0 maps to 0.5 and V
			// 1 maps to 0.75.
			return super.setUv(u, v * scale + shift);
		}
	}
}
