/*
 * Gives every entity a compound tag that is created on first use and reached through the Holder
 * accessor. The save hook writes a copy of that tag into the entity's save data, and the load hook
 * replaces it with a copy read back from there.
 */
package fr.evbeno.core.mixin;

import fr.evbeno.core.platform.EntityData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Stores each entity's {@link EntityData} inside its save data under {@code EvbenoCoreData} and reads it
 * back out, so it survives restarts like any vanilla tag.
 */
@Mixin(Entity.class)
public abstract class EntityPersistentDataMixin implements EntityData.Holder {

    @Unique private CompoundTag recraftcore$data;

    @Override
    public CompoundTag recraftcore$persistentData() {
        // The tag is created on first access, so an entity that is never asked for data keeps the
        // field null.
        if (recraftcore$data == null) recraftcore$data = new CompoundTag();
        return recraftcore$data;
    }

    @Inject(method = "saveWithoutId", at = @At("RETURN"))
    private void recraftcore$save(CompoundTag tag, CallbackInfoReturnable<CompoundTag> cir) {
        // Null or empty data writes no key, so the save data of untouched entities is unchanged.
        if (recraftcore$data != null && !recraftcore$data.isEmpty()) {
            // A copy is stored so that later edits to the live tag do not reach the tag already
            // handed back.
            tag.put("EvbenoCoreData", recraftcore$data.copy());
        }
    }

    @Inject(method = "load", at = @At("HEAD"))
    private void recraftcore$load(CompoundTag tag, CallbackInfo ci) {
        // The compound type check ignores a key holding another tag type. When the key is absent,
        // the current field is left as it was.
        if (tag.contains("EvbenoCoreData", Tag.TAG_COMPOUND)) {
            recraftcore$data = tag.getCompound("EvbenoCoreData").copy();
        }
    }
}
