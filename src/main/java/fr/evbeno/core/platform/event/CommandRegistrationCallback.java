/*
 * Lets mod code add Brigadier commands. ForgeBridge passes each RegisterCommandsEvent's
 * dispatcher, build context and command selection to EVENT's invoker, which hands the same three
 * to every listener.
 */
package fr.evbeno.core.platform.event;

import com.mojang.brigadier.CommandDispatcher;

import fr.evbeno.core.platform.Event;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/** Command registration callback, fed by Forge's {@code RegisterCommandsEvent}. */
@SuppressWarnings("unused")
public interface CommandRegistrationCallback {

    Event<CommandRegistrationCallback> EVENT = Event.createArrayBacked(
            CommandRegistrationCallback.class, listeners -> (d, ctx, sel) -> {
        // Nothing is returned or checked, so every listener runs and each one registers on the
        // same dispatcher.
        for (CommandRegistrationCallback l : listeners) l.register(d, ctx, sel);
    });

    void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext buildContext,
                  Commands.CommandSelection selection);
}
