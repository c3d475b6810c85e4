package fr.evbeno.core.mixin;

import fr.evbeno.core.config.ConfigManager;
import fr.evbeno.core.config.GroundItemsConfigFile;
import fr.evbeno.core.server.GroundItemMerger;

import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * A hopper pulling a merged ground pile takes its full total through
 * {@link GroundItemMerger#hopperTransfer}, not only the visible stack.
 */
@Mixin(HopperBlockEntity.class)
public abstract class HopperPileMixin {

    @Inject(method = "addItem(Lnet/minecraft/world/Container;Lnet/minecraft/world/entity/item/ItemEntity;)Z",
            at = @At("HEAD"), cancellable = true)
    private static void recraftcore$takePile(Container dest, ItemEntity ie, CallbackInfoReturnable<Boolean> cir) {
        GroundItemsConfigFile cfg = ConfigManager.groundItems();
        // A normal stack, or nothing moved, goes on to the vanilla insertion.
        if (cfg.enabled && GroundItemMerger.hopperTransfer(dest, ie, cfg)) cir.setReturnValue(true);
    }
}
