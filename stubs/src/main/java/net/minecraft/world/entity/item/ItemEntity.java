// Stand-in for the game's ItemEntity: an item stack lying on the ground, with its pickup delay and age.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {

    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;
    private UUID thrower;
    private UUID target;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack) {
        this.item = stack == null ? ItemStack.EMPTY : stack;
    }

    public void setThrower(Entity entity) {
        this.thrower = entity == null ? null : entity.getUUID();
    }

    public UUID getTarget() {
        return target;
    }

    public void setPickUpDelay(int ticks) {
        pickupDelay = ticks;
    }

    public void setDefaultPickUpDelay() {
        pickupDelay = 10;
    }

    public void setNoPickUpDelay() {
        pickupDelay = 0;
    }

    public void setNeverPickUp() {
        pickupDelay = Short.MAX_VALUE;
    }

    /** Lives 15 minutes instead of 5. */
    public void setExtendedLifetime() {
        age = -6000;
    }

    public void setUnlimitedLifetime() {
        age = Short.MIN_VALUE;
    }

    @Override
    public Component getName() {
        Component custom = getCustomName();
        return custom != null ? custom : item.getHoverName();
    }

    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }

    /**
     * A player walks over the item: NeoForge's pickup event, fired whatever the pickup delay, then
     * unless the event forces it, the delay and the target decide; the inventory takes what fits.
     */
    public void playerTouch(net.minecraft.world.entity.player.Player player) {
        if (level().isClientSide() || isRemoved()) return;
        var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent.Pre(player, this));
        if (event.canPickup() == net.neoforged.neoforge.common.util.TriState.FALSE) return;
        if (event.canPickup() != net.neoforged.neoforge.common.util.TriState.TRUE
                && (pickupDelay > 0 || target != null && !target.equals(player.getUUID()))) return;
        // NeoForge also posts ItemEntityPickupEvent.Post after a pickup, and the game awards a
        // pickup stat; this stub does neither.
        int before = item.getCount();
        player.getInventory().add(item);
        if (item.getCount() < before) player.take(this, before - item.getCount());
        if (item.isEmpty()) discard();
    }

    @Override
    public void tick() {
        super.tick();
        if (pickupDelay > 0 && pickupDelay != Short.MAX_VALUE) {
            pickupDelay--;
        }
        if (age != Short.MIN_VALUE) {
            age++;
        }
        // NeoForge discards at its lifespan field after an ItemExpireEvent that may extend it;
        // this stub stops at a fixed 6000.
        if (item.isEmpty() || age >= 6000) {
            discard();
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // The game also saves the stack under Item and the entity's health; this stub saves
        // neither, so a reloaded entity is empty.
        tag.putShort("Age", (short) age);
        tag.putShort("PickupDelay", (short) pickupDelay);
        if (thrower != null) {
            tag.putUUID("Thrower", thrower);
        }
        if (target != null) {
            tag.putUUID("Owner", target);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        age = tag.getShort("Age");
        if (tag.contains("PickupDelay")) {
            pickupDelay = tag.getShort("PickupDelay");
        }
        thrower = tag.hasUUID("Thrower") ? tag.getUUID("Thrower") : null;
        target = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
    }
}
