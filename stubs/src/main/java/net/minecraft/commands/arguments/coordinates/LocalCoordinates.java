// Stand-in for the game's LocalCoordinates: "^left ^up ^forward" relative to where the source looks.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class LocalCoordinates implements Coordinates {

    private final double left;
    private final double up;
    private final double forwards;

    public LocalCoordinates(double left, double up, double forwards) {
        this.left = left;
        this.up = up;
        this.forwards = forwards;
    }

    /** Offsets along the source entity's facing (yaw/pitch 0 when there is no entity). */
    @Override
    public Vec3 getPosition(CommandSourceStack source) {
        // The game takes the origin from the source's anchor (feet or eyes) and the angles from
        // the rotation stored on the source; here they come from the source position and its
        // entity.
        Vec3 origin = source.getPosition() == null ? new Vec3(0, 0, 0) : source.getPosition();
        Entity entity = source.getEntity();
        double yaw = entity == null ? 0 : entity.getYRot();
        double pitch = entity == null ? 0 : entity.getXRot();
        double yawRad = Math.toRadians(yaw + 90);
        double pitchRad = Math.toRadians(-pitch);
        double upRad = Math.toRadians(-pitch + 90);
        double fx = Math.cos(yawRad) * Math.cos(pitchRad);
        double fy = Math.sin(pitchRad);
        double fz = Math.sin(yawRad) * Math.cos(pitchRad);
        double ux = Math.cos(yawRad) * Math.cos(upRad);
        double uy = Math.sin(upRad);
        double uz = Math.sin(yawRad) * Math.cos(upRad);
        // left = up x forward
        double lx = uy * fz - uz * fy;
        double ly = uz * fx - ux * fz;
        double lz = ux * fy - uy * fx;
        return new Vec3(origin.x + fx * forwards + ux * up + lx * left,
                origin.y + fy * forwards + uy * up + ly * left,
                origin.z + fz * forwards + uz * up + lz * left);
    }

    public static LocalCoordinates parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double left = readLocal(reader, start);
        expectSpace(reader, start);
        double up = readLocal(reader, start);
        expectSpace(reader, start);
        double forwards = readLocal(reader, start);
        return new LocalCoordinates(left, up, forwards);
    }

    private static void expectSpace(StringReader reader, int start) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != ' ') {
            reader.setCursor(start);
            throw Vec3Argument.ERROR_NOT_COMPLETE.createWithContext(reader);
        }
        reader.skip();
    }

    private static double readLocal(StringReader reader, int start) throws CommandSyntaxException {
        if (!reader.canRead()) {
            throw WorldCoordinate.ERROR_EXPECTED_DOUBLE.createWithContext(reader);
        }
        if (reader.peek() != '^') {
            reader.setCursor(start);
            throw Vec3Argument.ERROR_MIXED_TYPE.createWithContext(reader);
        }
        reader.skip();
        return reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0.0;
    }
}
