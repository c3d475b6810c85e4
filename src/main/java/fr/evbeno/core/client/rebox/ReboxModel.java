package fr.evbeno.core.client.rebox;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Model + texture + animation lookup for {@link ReboxProp}: geometry and texture are picked per
 * rarity ({@code reboxskin_<rarity>}), the animation file is shared.
 */
public final class ReboxModel extends GeoModel<ReboxProp> {

    /**
     * One animation file is shared by every rarity, so the clip names must exist in it for each
     * tier.
     */
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("recraftcore",
            "animations/rebox/reboxskin.animation.json");

    /** Rarity tier name as it appears in the resource file names. */
    private static String tier(ReboxProp prop) {
        // Locale.ROOT keeps the file name independent of the default locale; the enum name must
        // match the resource suffix.
        return prop.rarity().name().toLowerCase(Locale.ROOT);
    }

    @Override
    public ResourceLocation getModelResource(ReboxProp prop) {
        return ResourceLocation.fromNamespaceAndPath("recraftcore", "geo/rebox/reboxskin_" + tier(prop) + ".geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ReboxProp prop) {
        return ResourceLocation.fromNamespaceAndPath("recraftcore", "textures/rebox/reboxskin_" + tier(prop) + ".png");
    }

    @Override
    public ResourceLocation getAnimationResource(ReboxProp prop) {
        return ANIMATION;
    }
}
