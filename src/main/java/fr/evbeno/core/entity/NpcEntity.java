package fr.evbeno.core.entity;

import fr.evbeno.core.server.NpcService;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * PNJ cliquable. Mob ancre sur place : pas d'IA, invulnerable, sans gravite, silencieux ;
 * clic droit (main principale) = interaction via NpcService. Identifiant de config, skin et
 * design (slim / textures) sont synchronises au client et sauves en NBT.
 */
public class NpcEntity extends Mob implements GeoEntity {

    /**
     * Each accessor also needs a default in defineSynchedData. An empty string means "unset" for
     * every string field here.
     */
    private static final EntityDataAccessor<String> CONFIG_ID =
            SynchedEntityData.defineId(NpcEntity.class, EntityDataSerializers.STRING);
    /** Skin du PNJ, vide = defaut. */
    private static final EntityDataAccessor<String> SKIN =
            SynchedEntityData.defineId(NpcEntity.class, EntityDataSerializers.STRING);
    /** Design fin (bras etroits) ou classique (bras larges). */
    private static final EntityDataAccessor<Boolean> SLIM =
            SynchedEntityData.defineId(NpcEntity.class, EntityDataSerializers.BOOLEAN);
    /** Valeur de la propriete de textures, vide = textures par defaut. */
    private static final EntityDataAccessor<String> SKIN_VALUE =
            SynchedEntityData.defineId(NpcEntity.class, EntityDataSerializers.STRING);
    /** Signature associee a {@link #SKIN_VALUE}, vide = aucune. */
    private static final EntityDataAccessor<String> SKIN_SIGNATURE =
            SynchedEntityData.defineId(NpcEntity.class, EntityDataSerializers.STRING);

    /** Variante caisse ou decor ({@link NpcCrate}), vide = joueur. */
    private static final EntityDataAccessor<String> MODEL =
            SynchedEntityData.defineId(NpcEntity.class, EntityDataSerializers.STRING);
    /** Echelle du modele de caisse ou de decor. */
    private static final EntityDataAccessor<Float> MODEL_SCALE =
            SynchedEntityData.defineId(NpcEntity.class, EntityDataSerializers.FLOAT);
    /** Caisse qui tourne sur elle-meme plutot que de flotter face a son lacet. */
    private static final EntityDataAccessor<Boolean> SPINNING =
            SynchedEntityData.defineId(NpcEntity.class, EntityDataSerializers.BOOLEAN);
    /** Tete tournee vers le joueur local proche. */
    private static final EntityDataAccessor<Boolean> LOOK_AT_PLAYER =
            SynchedEntityData.defineId(NpcEntity.class, EntityDataSerializers.BOOLEAN);
    /** Texte du panneau : une ligne par enfant. */
    private static final EntityDataAccessor<Component> PLATE_TEXT =
            SynchedEntityData.defineId(NpcEntity.class, EntityDataSerializers.COMPONENT);

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    public NpcEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        // The constructor also runs for NPCs loaded from disk. readAdditionalSaveData reapplies
        // NoAi and NoGravity afterwards, because the superclass restores both from the saved tag.
        this.setNoAi(true);
        this.setNoGravity(true);
        this.setInvulnerable(true);
        // Together with removeWhenFarAway returning false, this stops the NPC from ever despawning
        // by distance.
        this.setPersistenceRequired();
        this.setSilent(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CONFIG_ID, "");
        builder.define(SKIN, "");
        builder.define(SLIM, false);
        builder.define(SKIN_VALUE, "");
        builder.define(SKIN_SIGNATURE, "");
        builder.define(MODEL, "");
        builder.define(MODEL_SCALE, 1.0f);
        builder.define(SPINNING, false);
        builder.define(LOOK_AT_PLAYER, true);
        builder.define(PLATE_TEXT, Component.empty());
    }

    @Override
    protected void registerGoals() {
        // Aucune IA : ancre sur place.
    }

    /** Cle de la config du PNJ. */
    public String configId() {
        return this.entityData.get(CONFIG_ID);
    }

    public void setConfigId(String id) {
        // Null is stored as an empty string, so the getters never return null and
        // addAdditionalSaveData always has a string to write.
        this.entityData.set(CONFIG_ID, id == null ? "" : id);
    }

    public String skin() {
        return this.entityData.get(SKIN);
    }

    public void setSkin(String skin) {
        this.entityData.set(SKIN, skin == null ? "" : skin);
    }

    public boolean slim() {
        return this.entityData.get(SLIM);
    }

    /** Valeur de la propriete de textures, vide si aucune. */
    public String skinValue() {
        return this.entityData.get(SKIN_VALUE);
    }

    /** Signature de {@link #skinValue()}, vide si non signee. */
    public String skinSignature() {
        return this.entityData.get(SKIN_SIGNATURE);
    }

    /**
     * The value and signature are set as a pair. Passing only a value leaves the signature empty,
     * meaning unsigned.
     */
    public void setSkinProperty(String value, String signature) {
        this.entityData.set(SKIN_VALUE, value == null ? "" : value);
        this.entityData.set(SKIN_SIGNATURE, signature == null ? "" : signature);
    }

    public void setSlim(boolean slim) {
        this.entityData.set(SLIM, slim);
    }

    /** Variante caisse ou decor portee, ou {@code null} pour un PNJ joueur. */
    public NpcCrate crate() {
        return NpcCrate.byId(this.entityData.get(MODEL));
    }

    public void setModel(String model) {
        this.entityData.set(MODEL, model == null ? "" : model);
    }

    public float modelScale() {
        return this.entityData.get(MODEL_SCALE);
    }

    public void setModelScale(float scale) {
        this.entityData.set(MODEL_SCALE, scale);
    }

    public boolean spinning() {
        return this.entityData.get(SPINNING);
    }

    public void setSpinning(boolean spinning) {
        this.entityData.set(SPINNING, spinning);
    }

    public boolean lookAtPlayer() {
        return this.entityData.get(LOOK_AT_PLAYER);
    }

    public void setLookAtPlayer(boolean look) {
        this.entityData.set(LOOK_AT_PLAYER, look);
    }

    /** Texte du panneau : ses enfants sont les lignes. */
    public Component plateText() {
        return this.entityData.get(PLATE_TEXT);
    }

    public void setPlateText(Component text) {
        this.entityData.set(PLATE_TEXT, text == null ? Component.empty() : text);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Le rendu fait tourner, flotter et grandir la caisse ; aucune animation de modele.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.geoCache;
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // mobInteract is called once per hand and on both sides. Restricting it to the server and
        // the main hand means NpcService.interact runs only once per click.
        if (!this.level().isClientSide() && hand == InteractionHand.MAIN_HAND
                && player instanceof ServerPlayer sp) {
            NpcService.interact(sp, this);
        }
        // Success is reported for both hands and both sides, even when no service call was made.
        // So the click is always consumed and no further interaction is tried.
        return InteractionResult.sidedSuccess(this.level().isClientSide());
    }

    // Invulnerable, sans knockback ni emportement.
    @Override public boolean hurt(DamageSource source, float amount) { return false; }
    /**
     * hurt and isInvulnerableTo both refuse damage, on top of setInvulnerable in the constructor.
     */
    @Override public boolean isInvulnerableTo(DamageSource source) { return true; }
    @Override public boolean isPushable() { return false; }
    @Override protected void doPush(Entity entity) { /* rien */ }
    @Override public void push(double x, double y, double z) { /* rien */ }
    /**
     * An empty travel means velocity is never applied, so leftover motion cannot move the NPC even
     * though push and doPush are already no-ops.
     */
    @Override public void travel(Vec3 movement) { /* ancre : ne bouge jamais */ }

    @Override public boolean removeWhenFarAway(double distance) { return false; }
    /**
     * The NPC stays in the dimension it was placed in; portals cannot carry it.
     */
    @Override public boolean canChangeDimensions(Level from, Level to) { return false; }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // These key names are the saved format. Renaming one makes existing NPCs load that field
        // as "" or false, because missing keys read back as empty or false.
        tag.putString("EvbenoNpcId", configId());
        tag.putString("EvbenoNpcSkin", skin());
        tag.putBoolean("EvbenoNpcSlim", slim());
        tag.putString("EvbenoNpcSkinValue", skinValue());
        tag.putString("EvbenoNpcSkinSig", skinSignature());
        tag.putString("EvbenoNpcModel", this.entityData.get(MODEL));
        tag.putFloat("EvbenoNpcScale", modelScale());
        tag.putBoolean("EvbenoNpcSpin", spinning());
        tag.putBoolean("EvbenoNpcLook", lookAtPlayer());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setConfigId(tag.getString("EvbenoNpcId"));
        setSkin(tag.getString("EvbenoNpcSkin"));
        setSlim(tag.getBoolean("EvbenoNpcSlim"));
        setSkinProperty(tag.getString("EvbenoNpcSkinValue"), tag.getString("EvbenoNpcSkinSig"));
        setModel(tag.getString("EvbenoNpcModel"));
        // Older saves have no scale; 0 would hide the model.
        setModelScale(tag.contains("EvbenoNpcScale") ? tag.getFloat("EvbenoNpcScale") : 1.0f);
        setSpinning(tag.getBoolean("EvbenoNpcSpin"));
        // Older saves have no flag; their NPCs looked at the player.
        setLookAtPlayer(!tag.contains("EvbenoNpcLook") || tag.getBoolean("EvbenoNpcLook"));
        // These run after super.readAdditionalSaveData, which restores NoAI and NoGravity from the
        // tag. Reapplying them keeps the NPC anchored whatever the tag held.
        this.setNoAi(true);
        this.setNoGravity(true);
    }
}
