package fr.evbeno.core.mixin;

import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Accès aux champs privés d'ItemEntity (délai de ramassage et âge). */
@Mixin(ItemEntity.class)
public interface ItemEntityAccessor {
    /**
     * The Mixin accessor maps by this exact string, so it must match the private field name in
     * ItemEntity.
     */
    @Accessor("pickupDelay")
    int recraftcore$pickupDelay();

    @Accessor("age")
    int recraftcore$age();
}
