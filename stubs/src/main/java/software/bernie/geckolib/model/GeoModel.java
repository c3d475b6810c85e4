// Stand-in for GeckoLib's GeoModel: names a model's geometry, texture and animation files, and runs
// the animatable's controllers for a frame.
package software.bernie.geckolib.model;

import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

public abstract class GeoModel<T extends GeoAnimatable> {
    private BakedGeoModel currentModel;

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    /** The baked bone tree of that .geo.json (shared by every user of the same file). */
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        BakedGeoModel model = GeckoLibCache.getBakedModel(location);
        currentModel = model;
        return model;
    }

    /** A bone of the model baked last. */
    public Optional<GeoBone> getBone(String name) {
        return currentModel == null ? Optional.empty() : currentModel.getBone(name);
    }

    /** Runs every controller of the instance for this frame, on the animatable's clock. */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> state) {
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        double tick = animatable.getTick(animatable) + state.getPartialTick();
        Map<String, Double> clips = GeckoLibCache.getAnimationLengths(getAnimationResource(animatable));
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
            controller.process(state, tick, clips);
        }
    }
}
