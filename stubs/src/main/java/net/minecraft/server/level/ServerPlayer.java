// Stand-in for the game's ServerPlayer: a logged-in player on the server; what it is sent is printed.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.Set;

import com.mojang.authlib.GameProfile;

import net.minecraft.Util;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stat;
import net.minecraft.stats.Stats;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player implements CommandSource {

    public final MinecraftServer server;
    /** Null until the player list logs the player in; printing needs it. */
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    private ServerStatsCounter stats;
    private PlayerAdvancements advancements;
    private int containerCounter;
    private Entity camera;
    private long lastActionTime = Util.getMillis();
    private BlockPos respawnPosition;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        this.stats = new ServerStatsCounter(server);
        this.advancements = new PlayerAdvancements(this);
        this.camera = this;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public ServerStatsCounter getStats() {
        return stats;
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    /** The address the player's client connects from (127.0.0.1 once the connection is gone). */
    public String getIpAddress() {
        return connection == null ? "127.0.0.1" : connection.address;
    }

    /** When the player last acted (moved, typed, clicked), in milliseconds. */
    public long getLastActionTime() {
        return lastActionTime;
    }

    /** The player acted: the idle clock starts again. */
    public void resetLastActionTime() {
        lastActionTime = Util.getMillis();
    }

    // ---- respawn point ----

    public BlockPos getRespawnPosition() {
        return respawnPosition;
    }

    // ---- messages ----

    @Override
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean actionBar) {
        show(actionBar ? "[actionbar] " : "[chat] ", message.getString());
    }

    /** Prints what this player's client receives; a second player's lines name who sees them. */
    private void show(String tag, String text) {
        if (connection != null && connection.isConnected()) {
            String to = this == standin.Loopback.serverPlayer ? "" : "(" + getScoreboardName() + ") ";
            standin.Out.line(tag + to + text);
        }
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        sendSystemMessage(message, actionBar);
    }

    @Override
    public boolean acceptsSuccess() {
        return true;
    }

    @Override
    public boolean acceptsFailure() {
        return true;
    }

    @Override
    public boolean shouldInformAdmins() {
        return true;
    }

    // ---- commands ----

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), serverLevel(), getPermissionLevel(),
                getName().getString(), getDisplayName(), server, this);
    }

    // ---- game mode ----

    /** Changes the game mode; the client is told the new mode, then its abilities. */
    public boolean setGameMode(GameType gameType) {
        if (!gameMode.changeGameModeForPlayer(gameType)) {
            return false;
        }
        show("[gamemode] ", gameType.getName());
        onUpdateAbilities();
        return true;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    /** Sends the player's abilities to its client. */
    public void onUpdateAbilities() {
        show("[abilities] ", "mayfly=" + getAbilities().mayfly + " flying=" + getAbilities().flying);
    }

    public Entity getCamera() {
        return camera == null ? this : camera;
    }

    public void setCamera(Entity camera) {
        this.camera = camera == null ? this : camera;
    }

    // ---- respawn ----

    /**
     * Copies the old player into this new one, as the game does on respawn: everything when it comes
     * back from the End ({@code keepEverything}), otherwise (a death) not its inventory or experience;
     * always its ender chest, game mode, stats and advancements, and NeoForge's
     * "PlayerPersisted" data; then NeoForge's Clone.
     */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        if (keepEverything || that.isSpectator()) {
            copyItems(that.getInventory(), getInventory());
            getInventory().selected = that.getInventory().selected;
            experienceLevel = that.experienceLevel;
            totalExperience = that.totalExperience;
            experienceProgress = that.experienceProgress;
        }
        copyItems(that.getEnderChestInventory(), getEnderChestInventory());
        gameMode.changeGameModeForPlayer(that.gameMode.getGameModeForPlayer());
        stats = that.stats;
        advancements = that.advancements;
        if (that.getPersistentData().contains("PlayerPersisted")) {
            getPersistentData().put("PlayerPersisted", that.getPersistentData().getCompound("PlayerPersisted").copy());
        }
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.PlayerEvent.Clone(this, that, !keepEverything));
    }

    private static void copyItems(net.minecraft.world.Container from, net.minecraft.world.Container to) {
        for (int slot = 0; slot < from.getContainerSize(); slot++) {
            to.setItem(slot, from.getItem(slot).copy());
        }
    }

    // ---- NBT ----

    @Override
    public void addAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("playerGameType", gameMode.getGameModeForPlayer().getId());
    }

    @Override
    public void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("playerGameType")) {
            gameMode.changeGameModeForPlayer(GameType.byId(tag.getInt("playerGameType")));
        }
    }

    // ---- stats ----

    public void awardStat(Stat<?> stat, int amount) {
        stats.increment(this, stat, amount);
    }

    public void awardStat(Stat<?> stat) {
        awardStat(stat, 1);
    }

    public void awardStat(ResourceLocation customStat) {
        awardStat(Stats.CUSTOM.get(customStat));
    }

    public void awardStat(ResourceLocation customStat, int amount) {
        awardStat(Stats.CUSTOM.get(customStat), amount);
    }

    /** One tick: the play-time stats count up, as the game's do. */
    @Override
    public void tick() {
        super.tick();
        awardStat(Stats.PLAY_TIME);
        awardStat(Stats.TOTAL_WORLD_TIME);
        awardStat(Stats.TIME_SINCE_DEATH);
    }

    // ---- menus ----

    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        if (connection != null && connection.isConnected()) {
            Class<?> named = menu.getClass();
            while (named.getSimpleName().isEmpty()) {
                named = named.getSuperclass();
            }
            standin.Out.line("[screen] " + named.getSimpleName() + " " + provider.getDisplayName().getString());
        }
        return OptionalInt.of(containerCounter);
    }

    public void closeContainer() {
        doCloseContainer();
    }

    public void doCloseContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    // ---- teleports ----

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        moveToLevel(level, x, y, z, yRot, xRot);
    }

    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relative,
                              float yRot, float xRot) {
        // As in the game, the arguments are already absolute; the flags only shape the packet
        // sent to the client, which the stand-in has none of.
        moveToLevel(level, x, y, z, yRot, xRot);
        return true;
    }

    @Override
    public void teleportTo(double x, double y, double z) {
        teleportTo(serverLevel(), x, y, z, getYRot(), getXRot());
    }

    private void moveToLevel(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        changeLevel(level);
        moveTo(x, y, z, yRot, xRot);
        setYHeadRot(yRot);
    }

    private void changeLevel(ServerLevel target) {
        ServerLevel from = serverLevel();
        if (target == from) {
            return;
        }
        from.removePlayerImmediately(this, RemovalReason.CHANGED_DIMENSION);
        setLevel(target);
        target.addDuringTeleport(this);
        standin.Loopback.respawn(this);
    }
}
