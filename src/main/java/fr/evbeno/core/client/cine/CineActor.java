package fr.evbeno.core.client.cine;

import com.mojang.authlib.GameProfile;

import fr.evbeno.core.cine.CineWire;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;

import org.jetbrains.annotations.Nullable;

/**
 * Figurant de la mise en scene — un joueur qu'on ne laisse pas jouer.
 *
 * <p>Un {@link RemotePlayer} purement local, a l'apparence du joueur qui
 * regarde, replace a chaque tick d'apres la scene en cours.</p>
 */
public final class CineActor extends RemotePlayer {

    /** Id fixe du figurant dans le monde client. */
    private static final int ENTITY_ID = -32_449;

    /** Le seul figurant vivant — jamais deux en meme temps. */
    private static CineActor current;

    /**
     * Kept by reference. place() rereads at, to, yaw and pitch every tick.
     */
    private final CineWire.Actor spec;
    /** UUID du joueur qui regarde, dont on reprend les infos. */
    private final UUID viewer;
    /** {@code true} seulement pour l'action {@code swing}. */
    private final boolean swings;
    /** {@code true} si le figurant se deplace (un {@code to} existe). */
    private final boolean walks;
    /** Prochain tick ou il frappe. */
    private int nextSwing;

    private CineActor(ClientLevel level, LocalPlayer viewer, CineWire.Actor spec) {
        // A fresh random UUID keeps the actor distinct from the viewer while reusing the viewer's
        // name.
        super(level, new GameProfile(UUID.randomUUID(), viewer.getGameProfile().getName()));
        this.spec = spec;
        this.viewer = viewer.getUUID();
        // A null action counts as idle. Locale.ROOT lowercasing makes "SWING" match whatever the
        // default locale is.
        String intent = spec.action == null ? "idle" : spec.action.toLowerCase(java.util.Locale.ROOT);
        this.swings = intent.equals("swing");
        // True for any non-null to, even one too short. place() then holds the actor at `at` and
        // the measured speed stays zero.
        this.walks = spec.to != null;

        // The fixed id lets clear() remove the actor by id. Only one can exist at a time.
        setId(ENTITY_ID);
        setNoGravity(true);
        this.noPhysics = true; // traverse les blocs

        // Reprend les options de modele du joueur qui regarde.
        this.getEntityData().set(DATA_PLAYER_MODE_CUSTOMISATION, viewer.getEntityData().get(DATA_PLAYER_MODE_CUSTOMISATION));
        this.getEntityData().set(DATA_PLAYER_MAIN_HAND, viewer.getEntityData().get(DATA_PLAYER_MAIN_HAND));

        setItemSlot(EquipmentSlot.MAINHAND, stack(spec.item));
        setItemSlot(EquipmentSlot.OFFHAND, stack(spec.offhand));

        if (spec.sneak) {
            this.setShiftKeyDown(true);
            this.setPose(Pose.CROUCHING);
        }
        // {use} : l'objet tenu est montre en cours d'utilisation.
        if (intent.equals("use") && !getMainHandItem().isEmpty()) {
            this.setLivingEntityFlag(1, true);
        }

        // Starts at t = 0, which is exactly `at`.
        place(0);
        setOldPosAndRot(); // pose exacte, pas d'interpolation depuis l'ancienne position
        this.yBodyRotO = this.yBodyRot;
        this.yHeadRotO = this.yHeadRot;
    }

    /** Le nom du figurant n'est jamais affiche. */
    public static void register() {
        NeoForge.EVENT_BUS.addListener((RenderNameTagEvent e) -> {
            if (e.getEntity() instanceof CineActor) e.setCanRender(TriState.FALSE);
        });
    }

    /** Pose le figurant de la scene, ou le retire si la scene n'en porte pas. */
    public static void show(@Nullable CineWire.Actor spec) {
        // The old actor is removed first, even when the new spec is rejected. A bad spec therefore
        // leaves no actor at all.
        clear();
        Minecraft mc = Minecraft.getInstance();
        // place() reads indexes 0 to 2, so a shorter `at` is refused here.
        if (spec == null || spec.at == null || spec.at.length < 3
                || mc.level == null || mc.player == null) return;

        current = new CineActor(mc.level, mc.player, spec);
        current.setId(ENTITY_ID);
        mc.level.addEntity(current);
    }

    /** Retire le figurant (fin de scene, de film ou de session). */
    public static void clear() {
        CineActor old = current;
        // Cleared before removal, so an old instance that still ticks sees it is no longer current
        // and discards itself.
        current = null;
        if (old == null) return;
        ClientLevel level = Minecraft.getInstance().level;
        // Retire du monde s'il y est encore, sinon le marque simplement comme supprime.
        if (level != null && level == old.level()) {
            level.removeEntity(ENTITY_ID, Entity.RemovalReason.DISCARDED);
        } else {
            old.discard();
        }
    }

    /** Item tenu, resolu par son id — vide pour un bras nu ou un id inconnu. */
    private static ItemStack stack(@Nullable String itemId) {
        // Null or blank means an empty hand.
        if (itemId == null || itemId.isBlank()) return ItemStack.EMPTY;
        // A null result from parsing, or an id not in the registry, also yields an empty hand.
        ResourceLocation id = ResourceLocation.tryParse(itemId.trim());
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return ItemStack.EMPTY;
        return new ItemStack(BuiltInRegistries.ITEM.get(id));
    }

    /** Reprend les infos (dont la skin) du joueur qui regarde. */
    @Override
    @Nullable
    protected PlayerInfo getPlayerInfo() {
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        return conn == null ? null : conn.getPlayerInfo(viewer);
    }

    /**
     * Replace le figurant selon l'avancement de la scene et anime sa marche et
     * ses coups. S'il n'est plus le figurant courant, il se retire.
     */
    @Override
    public void tick() {
        // A replaced or cleared instance removes itself on its next tick.
        if (current != this) {
            this.discard();
            return;
        }

        double px = this.getX(), pz = this.getZ();
        this.yBodyRotO = this.yBodyRot;
        this.yHeadRotO = this.yHeadRot;
        this.oAttackAnim = this.attackAnim;

        // Le marcheur s'avance de `at` vers `to` au fil de la scene.
        CineWire.Scene scene = CineClient.scene();
        // A missing, zero or negative duration falls back to 1 second, avoiding division by zero.
        // With seconds = 4 and a clock at 1, t = 0.25, so the actor is a quarter of the way along.
        double length = scene == null || scene.seconds <= 0 ? 1.0 : scene.seconds;
        // Clamped so the actor stays at `to` once the scene clock passes its duration.
        double t = Mth.clamp(CineClient.seconds() / length, 0.0, 1.0);
        place(t);

        // Le pas se mesure au deplacement reel du tick.
        double dx = this.getX() - px, dz = this.getZ() - pz;
        // Horizontal distance only; vertical movement does not drive the walk. Times 4 and capped
        // at 1: 0.1 block per tick gives 0.4, and 0.25 or more gives 1.
        float speed = (float) Math.sqrt(dx * dx + dz * dz);
        this.walkAnimation.update(
                walks ? Math.min(speed * 4f, 1f) : 0f, 0.4f);

        // Coups cadences a `period` secondes, au moins 4 ticks d'ecart.
        if (swings && CineClient.seconds() > 0.0 && this.tickCount >= nextSwing) {
            this.swing(InteractionHand.MAIN_HAND);
            // With period 0.6, the gap is 12 ticks. With period 0.1, it rounds to 2 and is raised
            // to 4.
            nextSwing = this.tickCount + Math.max(4, (int) Math.round(spec.period * 20));
        }

        this.updateSwingTime();
    }

    private void place(double t) {
        double[] from = spec.at;
        // A `to` shorter than three values is treated as missing, so the actor stays put.
        double[] to = spec.to != null && spec.to.length >= 3 ? spec.to : from;
        this.setPos(Mth.lerp(t, from[0], to[0]),
                Mth.lerp(t, from[1], to[1]),
                Mth.lerp(t, from[2], to[2]));
        // Orientation comes only from the spec. The actor does not turn toward `to` while walking.
        this.setYRot(spec.yaw);
        this.setXRot(spec.pitch);
        this.yBodyRot = spec.yaw;
        this.yHeadRot = spec.yaw;
    }

    // Ni spectateur, ni creatif, ni ciblable, ni poussable, et sans nom affiche.
    @Override public boolean isSpectator() { return false; }
    @Override public boolean isCreative() { return false; }
    @Override public boolean isPickable() { return false; }
    @Override public boolean isPushable() { return false; }
    @Override public boolean shouldShowName() { return false; }
}
