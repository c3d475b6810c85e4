// Stand-in for the game's ServerPlayerGameMode: the player's current and previous game mode.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {

    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    public boolean isCreative() {
        return gameModeForPlayer == GameType.CREATIVE;
    }

    /** Changes the mode and the abilities that go with it; false if it was already that mode. */
    public boolean changeGameModeForPlayer(GameType gameType) {
        if (gameType == gameModeForPlayer) {
            return false;
        }
        gameModeForPlayer = gameType;
        var abilities = player.getAbilities();
        abilities.instabuild = gameType == GameType.CREATIVE;
        abilities.invulnerable = gameType == GameType.CREATIVE || gameType == GameType.SPECTATOR;
        abilities.mayfly = abilities.invulnerable;
        if (!abilities.mayfly) {
            abilities.flying = false;
        } else if (gameType == GameType.SPECTATOR) {
            abilities.flying = true;
        }
        abilities.mayBuild = gameType == GameType.SURVIVAL || gameType == GameType.CREATIVE;
        return true;
    }

    /** The player breaks a block: NeoForge's BreakEvent first; a cancelled break leaves the block. */
    public boolean destroyBlock(net.minecraft.core.BlockPos pos) {
        var level = player.level();
        var state = level.getBlockState(pos);
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.level.BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) {
            return false;
        }
        return level.destroyBlock(pos, !isCreative());
    }
}
