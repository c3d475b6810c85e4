// Stand-in for the game's LevelRenderer: the level drawn each frame without drawing: the entity renderers
// run over the client level's entities (the camera's own entity only when the camera is detached), then
// NeoForge's level-stage events are posted; what each renderer and stage bound (textures), posed (models)
// and wrote (texts) is recorded, as GuiGraphics records a screen. The light value at a position is full
// light (the stand-in has no lighting engine).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

public class LevelRenderer {
    /** One renderer's share of a frame: who drew, then what by kind (model posed, GeckoLib model, texture bound, text). */
    public static final class Drawn {
        private final String by;
        private final Map<String, Set<String>> what = new LinkedHashMap<>();

        Drawn(String by) {
            this.by = by;
        }

        @Override
        public String toString() {
            StringBuilder out = new StringBuilder(by);
            // A line per model; the textures on one line, the texts on one line.
            for (String kind : List.of("model", "geo")) {
                what.getOrDefault(kind, Set.of()).forEach(v -> out.append("\n    ").append(kind).append(' ').append(v));
            }
            if (what.containsKey("texture")) out.append("\n    texture ").append(String.join(", ", what.get("texture")));
            if (what.containsKey("text")) out.append("\n    text ").append(String.join(" ", what.get("text")));
            return out.toString();
        }
    }

    /** The share being recorded; null outside a frame, so GUI draws are not kept. */
    private static Drawn drawing;

    private final Minecraft minecraft;
    private List<Drawn> lastFrame = List.of();

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Notes what the renderer now running bound, posed or wrote (kind: model, geo, texture or text). */
    public static void drew(String kind, String what) {
        if (drawing != null) drawing.what.computeIfAbsent(kind, k -> new LinkedHashSet<>()).add(what);
    }

    /** One frame, after the camera is set up: the entities, then the level-stage listeners. */
    public void renderLevel(DeltaTracker deltaTracker, Camera camera) {
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        dispatcher.prepare(camera, null);
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        Vec3 cam = camera.getPosition();
        PoseStack pose = new PoseStack();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        List<Drawn> frame = new ArrayList<>();
        for (Entity e : minecraft.level.getAllEntities()) {
            if (e == camera.getEntity() && !camera.isDetached()) continue;
            EntityRenderer<?> renderer = dispatcher.getRenderer(e);
            if (renderer == null) continue;
            String by = String.format(Locale.ROOT, "%s %.1f blocks: %s", e.getName().getString(),
                    Math.sqrt(e.distanceToSqr(cam)), renderer.getClass().getSimpleName());
            record(frame, by, true, () -> dispatcher.render(e, e.getX() - cam.x, e.getY() - cam.y, e.getZ() - cam.z,
                    e.getYRot(), partialTick, pose, buffers, getLightColor(minecraft.level, e.blockPosition())));
        }
        buffers.endBatch();
        for (RenderLevelStageEvent.Stage stage : List.of(RenderLevelStageEvent.Stage.AFTER_ENTITIES,
                RenderLevelStageEvent.Stage.AFTER_PARTICLES)) {
            record(frame, "stage " + stage, false,
                    () -> NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), deltaTracker, camera)));
        }
        lastFrame = frame;
    }

    private static void record(List<Drawn> frame, String by, boolean keepEmpty, Runnable draw) {
        drawing = new Drawn(by);
        try {
            draw.run();
            if (keepEmpty || !drawing.what.isEmpty()) frame.add(drawing);
        } finally {
            drawing = null;
        }
    }

    /** What the last frame drew, one share per entity or stage. */
    public List<Drawn> lastFrame() {
        return lastFrame;
    }

    /** Nothing is drawn here, so every section counts as compiled. */
    public boolean isSectionCompiled(BlockPos pos) {
        return true;
    }

    public boolean hasRenderedAllSections() {
        return true;
    }

    public static int getLightColor(BlockGetter level, BlockPos pos) {
        return LightTexture.FULL_BRIGHT;
    }
}
