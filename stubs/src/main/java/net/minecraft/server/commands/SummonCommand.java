// Stand-in for the game's /summon: "summon <entity> [x y z]" makes an entity of that type where the
// source stands, or on the floor at the middle of the block given, and adds it to the source's level.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public class SummonCommand {

    private static final DynamicCommandExceptionType ERROR_UNKNOWN = new DynamicCommandExceptionType(
            id -> new LiteralMessage("Can't find element '" + id + "' of type 'minecraft:entity_type'"));
    private static final DynamicCommandExceptionType ERROR_NOT_SUMMONABLE =
            new DynamicCommandExceptionType(id -> new LiteralMessage("Entity " + id + " cannot be summoned"));
    private static final SimpleCommandExceptionType ERROR_DUPLICATE_UUID =
            new SimpleCommandExceptionType(new LiteralMessage("Unable to summon entity due to duplicate UUIDs"));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("summon").requires(s -> s.hasPermission(2))
                .then(Commands.argument("entity", ResourceLocationArgument.id())
                        .executes(c -> spawn(c.getSource(), ResourceLocationArgument.getId(c, "entity"),
                                c.getSource().getPosition()))
                        .then(Commands.argument("pos", BlockPosArgument.blockPos()).executes(c -> {
                            BlockPos pos = BlockPosArgument.getBlockPos(c, "pos");
                            return spawn(c.getSource(), ResourceLocationArgument.getId(c, "entity"),
                                    new Vec3(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5));
                        }))));
    }

    private static int spawn(CommandSourceStack source, ResourceLocation id, Vec3 pos) throws CommandSyntaxException {
        EntityType<?> type = EntityType.byKey(id);
        if (type == null) throw ERROR_UNKNOWN.create(id);
        if (!type.canSummon()) throw ERROR_NOT_SUMMONABLE.create(id);
        // Unlike the game, this stub does not reject positions outside the spawnable bounds, does
        // not fail when create gives null, and does not run finalizeSpawn on summoned mobs.
        Entity entity = type.create(source.getLevel());
        entity.moveTo(pos.x, pos.y, pos.z, entity.getYRot(), entity.getXRot());
        // A join cancelled by a mod keeps it out, as a clashing UUID does.
        if (!source.getLevel().addFreshEntity(entity)) throw ERROR_DUPLICATE_UUID.create();
        source.sendSuccess(() -> Component.literal("Summoned new " + entity.getDisplayName().getString()), true);
        return 1;
    }
}
