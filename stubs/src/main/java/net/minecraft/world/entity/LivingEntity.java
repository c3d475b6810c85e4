// Stand-in for the game's LivingEntity: health, body/head rotation, equipment, effects; no physics.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {

    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public boolean swinging;
    public InteractionHand swingingArm;
    public int hurtTime;
    public float attackAnim;
    public float oAttackAnim;
    public int swingTime;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    /** Living flags: 1 using an item, 2 off hand, 4 spin attack. */
    private byte livingFlags;
    public int deathTime;
    private float health;
    private boolean usingItem;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    /** The attribute defaults for a living entity with no type-specific set. */
    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.SCALE)
                .add(Attributes.GRAVITY)
                .add(Attributes.STEP_HEIGHT);
    }

    // ---- health ----

    public void setHealth(float health) {
        this.health = Math.max(0f, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        // Fixed at 20 for every living entity in this stub, whereas the game reads the MAX_HEALTH
        // attribute, so attribute changes never alter the cap that setHealth clamps to.
        return 20f;
    }

    public void heal(float amount) {
        if (health > 0f) {
            setHealth(health + amount);
        }
    }

    public boolean isBaby() {
        return false;
    }

    /** The pick-up animation of an item flying to this entity: nothing to show in the stand-in. */
    public void take(Entity entity, int amount) {
    }

    public boolean isDeadOrDying() {
        return health <= 0f;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0f;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || isDeadOrDying()) {
            return false;
        }
        if (!level().isClientSide()) {
            var incoming = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                    new net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent(this, source, amount));
            if (incoming.isCanceled()) return false;
            amount = incoming.getAmount();
        }
        // The full amount comes off health at once: this stub applies no armor, no effects and no
        // invulnerability cooldown after a hit, all of which the game's hurt takes into account.
        setHealth(health - amount);
        hurtTime = 10;
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /** Death: LivingDeathEvent on the server, then the body leaves the level (no death animation here). */
    public void die(DamageSource source) {
        if (isRemoved()) return;
        if (!level().isClientSide() && net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.living.LivingDeathEvent(this, source)).isCanceled()) return;
        // A dead player stays until it respawns (PlayerList.respawn).
        if (!(this instanceof net.minecraft.world.entity.player.Player)) remove(RemovalReason.KILLED);
    }

    /** /kill: damage beyond any health, so the entity dies through hurt and die. */
    @Override
    public void kill() {
        hurt(new DamageSource(Holder.direct(new net.minecraft.world.damagesource.DamageType("genericKill"))),
                Float.MAX_VALUE);
    }

    @Override
    public boolean isPushable() {
        return isAlive() && !isSpectator();
    }

    protected void doPush(Entity entity) {
        entity.push(this);
    }

    /** No physics in the stand-in: movement input is applied straight to the position. */
    public void travel(Vec3 movement) {
        setPos(getX() + movement.x, getY() + movement.y, getZ() + movement.z);
    }

    // ---- rotation ----

    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    @Override
    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    // ---- equipment and use ----

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack == null ? ItemStack.EMPTY : stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem();
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public boolean isUsingItem() {
        return usingItem;
    }

    public void swing(InteractionHand hand) {
        swinging = true;
        swingingArm = hand;
        swingTime = 0;
    }

    /** Advances the arm swing: six ticks long, as the game's default. */
    protected void updateSwingTime() {
        if (swinging) {
            swingTime++;
            if (swingTime >= 6) {
                swingTime = 0;
                swinging = false;
            }
        } else {
            swingTime = 0;
        }
        attackAnim = swingTime / 6f;
    }

    protected void setLivingEntityFlag(int flag, boolean set) {
        livingFlags = (byte) (set ? livingFlags | flag : livingFlags & ~flag);
        usingItem = (livingFlags & 1) != 0;
    }

    // ---- effects ----

    public boolean addEffect(MobEffectInstance effect) {
        // A new instance replaces any existing one outright, whereas the game merges it into the
        // active effect and can refuse effects the entity cannot take.
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return effects.get(effect);
    }

    @Override
    public void tick() {
        super.tick();
        oAttackAnim = attackAnim;
        updateSwingTime();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        if (hurtTime > 0) {
            hurtTime--;
        }
        effects.values().removeIf(e -> !e.tickDown());
    }

    // ---- NBT ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Only health is saved here; the game also writes hurt and death times, active effects,
        // attributes and other living state.
        tag.putFloat("Health", health);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) {
            // The stored value is taken as is, without the 0 to max clamp that the game applies by
            // passing it through setHealth.
            health = tag.getFloat("Health");
        }
    }
}
