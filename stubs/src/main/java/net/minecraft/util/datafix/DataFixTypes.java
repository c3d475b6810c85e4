// Stand-in for the game's DataFixTypes: which kind of saved data a file is (the stand-in runs no data fixers).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL,
    PLAYER,
    SAVED_DATA_COMMAND_STORAGE,
    SAVED_DATA_SCOREBOARD
}
