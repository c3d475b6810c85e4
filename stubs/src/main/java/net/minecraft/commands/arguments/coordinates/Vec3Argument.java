// Stand-in for the game's Vec3Argument: only the coordinate errors shared with BlockPosArgument.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/**
 * Unlike the game's Vec3Argument, this is not an argument type and holds only two errors, as fixed
 * English rather than translated text.
 */
public final class Vec3Argument {

    public static final SimpleCommandExceptionType ERROR_NOT_COMPLETE =
            new SimpleCommandExceptionType(new LiteralMessage("Incomplete (expected 3 coordinates)"));
    public static final SimpleCommandExceptionType ERROR_MIXED_TYPE = new SimpleCommandExceptionType(
            new LiteralMessage("Cannot mix world & local coordinates (everything must either use ^ or not)"));

    private Vec3Argument() {
    }
}
