// Stand-in for the game's /kill: "kill <targets>" kills each entity the selector finds (a living one
// dies through its damage and death path).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import java.util.Collection;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public class KillCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Unlike the game, which also registers a bare "kill" that kills the command's own entity,
        // only "kill <targets>" exists here.
        dispatcher.register(Commands.literal("kill").requires(s -> s.hasPermission(2))
                .then(Commands.argument("targets", EntityArgument.entities())
                        .executes(c -> kill(c.getSource(), EntityArgument.getEntities(c, "targets")))));
    }

    private static int kill(CommandSourceStack source, Collection<? extends Entity> targets) {
        for (Entity target : targets) {
            target.kill();
        }
        String what = targets.size() == 1 ? targets.iterator().next().getDisplayName().getString()
                : targets.size() + " entities";
        source.sendSuccess(() -> Component.literal("Killed " + what), true);
        return targets.size();
    }
}
