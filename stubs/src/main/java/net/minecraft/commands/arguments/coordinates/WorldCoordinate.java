// Stand-in for the game's WorldCoordinate: one coordinate, absolute or relative ("~", "~2").
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class WorldCoordinate {

    public static final SimpleCommandExceptionType ERROR_EXPECTED_INT =
            new SimpleCommandExceptionType(new LiteralMessage("Expected a block position"));
    public static final SimpleCommandExceptionType ERROR_EXPECTED_DOUBLE =
            new SimpleCommandExceptionType(new LiteralMessage("Expected a coordinate"));

    private final boolean relative;
    private final double value;

    public WorldCoordinate(boolean relative, double value) {
        this.relative = relative;
        this.value = value;
    }

    public double get(double origin) {
        return relative ? value + origin : value;
    }

    public boolean isRelative() {
        return relative;
    }

    /** A block coordinate: an integer, or "~" followed by an optional offset. */
    public static WorldCoordinate parseInt(StringReader reader) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '^') {
            throw Vec3Argument.ERROR_MIXED_TYPE.createWithContext(reader);
        }
        if (!reader.canRead()) {
            throw ERROR_EXPECTED_INT.createWithContext(reader);
        }
        if (isRelative(reader)) {
            double offset = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0.0;
            return new WorldCoordinate(true, offset);
        }
        // A part that starts at a space (the middle of "1  2 3") makes readInt throw here; the
        // game reads it as absolute 0.
        return new WorldCoordinate(false, reader.readInt());
    }

    /** Consumes a leading '~' if there is one. */
    public static boolean isRelative(StringReader reader) {
        if (reader.canRead() && reader.peek() == '~') {
            reader.skip();
            return true;
        }
        return false;
    }
}
