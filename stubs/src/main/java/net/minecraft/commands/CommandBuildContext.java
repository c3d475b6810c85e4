// Stand-in for the game's CommandBuildContext: handed to command registration; the mod's commands
// need nothing from it.
package net.minecraft.commands;

public interface CommandBuildContext {
}
