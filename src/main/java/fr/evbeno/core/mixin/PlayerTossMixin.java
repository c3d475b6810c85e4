package fr.evbeno.core.mixin;

import fr.evbeno.core.platform.CoreEvents;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * When {@link CoreEvents#TOSS} refuses a drop, the stack is put back into the player's inventory and no
 * item entity is spawned.
 */
@Mixin(Player.class)
public abstract class PlayerTossMixin {

    @Inject(method = "drop(Lnet/minecraft/world/item/ItemStack;ZZ)Lnet/minecraft/world/entity/item/ItemEntity;",
            at = @At("HEAD"), cancellable = true)
    private void recraftcore$toss(ItemStack stack, boolean dropAround, boolean includeThrower,
                                  CallbackInfoReturnable<ItemEntity> cir) {
        // Only drops with dropAround false are checked; the others always go through vanilla.
        if (dropAround || stack.isEmpty()) return;
        // Binds the server player; any other Player instance never reaches the event.
        if (!((Object) this instanceof ServerPlayer player)) return;
        if (CoreEvents.TOSS.invoker().allow(player, stack)) return;
        // Cancelling only happens when the whole stack fits; otherwise vanilla drops whatever
        // did not fit.
        ItemStack rest = stack.copy();
        player.getInventory().add(rest);
        player.inventoryMenu.sendAllDataToRemote();
        player.containerMenu.sendAllDataToRemote();
        if (!rest.isEmpty()) {
            stack.setCount(rest.getCount());
            return;
        }
        // Setting the return value cancels the drop, so callers get a null ItemEntity.
        cir.setReturnValue(null);
    }
}
