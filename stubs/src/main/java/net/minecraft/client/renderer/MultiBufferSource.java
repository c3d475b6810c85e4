// Stand-in for the game's MultiBufferSource: hands a vertex consumer for each render type; nothing is drawn
// (the level renderer's record notes the texture of each type asked for during a frame).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    static BufferSource immediate() {
        return new BufferSource();
    }

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> startedBuilders = new HashMap<>();

        public BufferSource() {}

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            LevelRenderer.drew("texture", renderType.texture() == null ? renderType.name() : renderType.texture().toString());
            return startedBuilders.computeIfAbsent(renderType,
                    t -> new BufferBuilder(t.mode(), t.format()));
        }

        public void endBatch() {
            startedBuilders.clear();
        }

        public void endBatch(RenderType renderType) {
            startedBuilders.remove(renderType);
        }
    }
}
