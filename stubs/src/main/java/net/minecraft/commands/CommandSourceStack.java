// Stand-in for the game's CommandSourceStack: who runs a command (console or player), with their
// position, level, permission level, and where the command's feedback goes.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import standin.Out;

public class CommandSourceStack implements SharedSuggestionProvider {

    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    public static final SimpleCommandExceptionType ERROR_NOT_ENTITY =
            new SimpleCommandExceptionType(new LiteralMessage("An entity is required to run this command here"));

    private final CommandSource source;
    private final Vec3 worldPosition;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;

    /**
     * @param source where feedback goes. {@code null} or the server itself: the console (printed as
     *        "[console] text"), unless {@code entity} is a ServerPlayer and source is null, then that
     *        player's chat. Any other CommandSource (a player, a client source) receives it itself.
     * @param entity the entity running the command, or null for the console
     */
    public CommandSourceStack(CommandSource source, Vec3 worldPosition, ServerLevel level, int permissionLevel,
                              String textName, Component displayName, MinecraftServer server, Entity entity) {
        this(source, worldPosition, level, permissionLevel, textName, displayName, server, entity, false);
    }

    protected CommandSourceStack(CommandSource source, Vec3 worldPosition, ServerLevel level, int permissionLevel,
                                 String textName, Component displayName, MinecraftServer server, Entity entity,
                                 boolean silent) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    /** A copy whose feedback (success, failure, system messages) is dropped. */
    public CommandSourceStack withSuppressedOutput() {
        if (silent) {
            return this;
        }
        return new CommandSourceStack(source, worldPosition, level, permissionLevel, textName, displayName,
                server, entity, true);
    }

    public CommandSourceStack withPermission(int permissionLevel) {
        if (permissionLevel == this.permissionLevel) {
            return this;
        }
        return new CommandSourceStack(source, worldPosition, level, permissionLevel, textName, displayName,
                server, entity, silent);
    }

    public Component getDisplayName() {
        return displayName;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public Vec3 getPosition() {
        return worldPosition;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Entity getEntity() {
        return entity;
    }

    /** The player running the command, or null when it is not a player. */
    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw ERROR_NOT_PLAYER.create();
    }

    public boolean isSilent() {
        return silent;
    }

    /**
     * Sends the message to this source unless output is suppressed; with {@code allowLogging}, other
     * operators online also see it as "[name: message]".
     */
    public void sendSuccess(Supplier<Component> messageSupplier, boolean allowLogging) {
        boolean toSource = !silent && (source == null || source.acceptsSuccess());
        boolean toAdmins = allowLogging && !silent && (source == null || source.shouldInformAdmins());
        if (!toSource && !toAdmins) {
            return;
        }
        Component message = messageSupplier.get();
        if (toSource) {
            deliver(message);
        }
        if (toAdmins) {
            broadcastToAdmins(message);
        }
    }

    private void broadcastToAdmins(Component message) {
        if (server == null || server.getPlayerList() == null) {
            return;
        }
        Component line = Component.literal("[" + textName + ": " + message.getString() + "]")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC);
        for (ServerPlayer player : new ArrayList<>(server.getPlayerList().getPlayers())) {
            if (player != entity && player.hasPermissions(2)) {
                player.sendSystemMessage(line);
            }
        }
    }

    /** Sends the message in red to this source unless output is suppressed. */
    public void sendFailure(Component message) {
        if (!silent && (source == null || source.acceptsFailure())) {
            deliver(Component.empty().append(message).withStyle(ChatFormatting.RED));
        }
    }

    public void sendSystemMessage(Component message) {
        if (!silent) {
            deliver(message);
        }
    }

    private void deliver(Component message) {
        if (source == null && entity instanceof ServerPlayer player) {
            player.sendSystemMessage(message);
        } else if (source == null || source instanceof MinecraftServer) {
            Out.line("[console] " + message.getString());
        } else {
            source.sendSystemMessage(message);
        }
    }

    @Override
    public Collection<String> getOnlinePlayerNames() {
        List<String> names = new ArrayList<>();
        if (server != null && server.getPlayerList() != null) {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                names.add(player.getGameProfile().getName());
            }
        }
        return names;
    }
}
