// Stand-in for the game's EntityRenderDispatcher: finds each entity's renderer (built from the
// registered providers on first use) and runs it; nothing reaches a screen.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final Minecraft minecraft;
    private final EntityModelSet entityModels = new EntityModelSet();
    private Map<EntityType<?>, EntityRenderer<?>> renderers;
    private Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers = Map.of();
    /** Host: posts the loader's layer event once the renderers are built, as NeoForge does here. */
    public static Consumer<EntityRenderersEvent.AddLayers> addLayersHook;
    public Camera camera;
    public Entity crosshairPickEntity;
    private Quaternionf cameraOrientation = new Quaternionf();

    public EntityRenderDispatcher(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Builds the renderers from the registered providers (the game does it on resource reload). */
    public void onResourceManagerReload() {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, minecraft.getResourceManager(),
                entityModels, minecraft.font);
        renderers = EntityRenderers.createEntityRenderers(context);
        playerRenderers = Map.of(PlayerSkin.Model.WIDE, new PlayerRenderer(context, false),
                PlayerSkin.Model.SLIM, new PlayerRenderer(context, true));
        if (addLayersHook != null) addLayersHook.accept(new EntityRenderersEvent.AddLayers(playerRenderers));
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (renderers == null) onResourceManagerReload();
        if (entity instanceof AbstractClientPlayer player) {
            return (EntityRenderer<? super T>) playerRenderers.get(player.getSkin().model());
        }
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTick,
            PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer == null) return;
        // Only the renderer runs here, with no render offset, flames, shadow or hitbox, which the
        // game's dispatcher adds around this call.
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        renderer.render(entity, rotationYaw, partialTick, poseStack, buffer, packedLight);
        poseStack.popPose();
    }

    /**
     * Unlike the game's prepare, no level is passed or kept.
     */
    public void prepare(Camera camera, Entity crosshairPickEntity) {
        this.camera = camera;
        this.crosshairPickEntity = crosshairPickEntity;
        this.cameraOrientation = new Quaternionf(camera.rotation());
    }

    public Quaternionf cameraOrientation() {
        return cameraOrientation;
    }

    public double distanceToSqr(Entity entity) {
        // With no camera prepared this stub gives 0, while the game reads the camera without a
        // check.
        return camera == null ? 0.0 : entity.distanceToSqr(camera.getPosition());
    }

    public EntityModelSet getModelSet() {
        return entityModels;
    }
}
