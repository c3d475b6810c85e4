// Stand-in for the game's Commands: the server's command dispatcher, the literal/argument builder
// shortcuts, and running a typed command with its errors shown to the source.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Predicate;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.CommandEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Commands {

    private static final Logger LOGGER = LoggerFactory.getLogger(Commands.class);

    /** Which kind of server the commands are registered for. */
    public enum CommandSelection {
        ALL(true, true),
        DEDICATED(false, true),
        INTEGRATED(true, false);

        public final boolean includeIntegrated;
        public final boolean includeDedicated;

        CommandSelection(boolean includeIntegrated, boolean includeDedicated) {
            this.includeIntegrated = includeIntegrated;
            this.includeDedicated = includeDedicated;
        }
    }

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** The game's own commands that the stand-in holds (/summon, /kill); the rest are added by whoever handles command registration. */
    public Commands() {
        net.minecraft.server.commands.SummonCommand.register(dispatcher);
        net.minecraft.server.commands.KillCommand.register(dispatcher);
    }

    public Commands(CommandSelection selection, CommandBuildContext buildContext) {
        this();
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static Predicate<CommandSourceStack> hasPermission(int level) {
        return source -> source.hasPermission(level);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs {@code command} (a leading "/" is dropped) as {@code source}. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        command = command.startsWith("/") ? command.substring(1) : command;
        performCommand(dispatcher.parse(command, source), command);
    }

    /**
     * Posts NeoForge's CommandEvent (a cancelled event stops the command), then runs the command (one
     * whose root no one registered is printed as "[command] ..."). A
     * syntax error is shown to the source in red with the place it happened ("...text<--[HERE]"); any
     * other exception as the game's generic failure.
     */
    public void performCommand(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getContext().getSource();
        try {
            CommandEvent event = NeoForge.EVENT_BUS.post(new CommandEvent(parse));
            if (event.isCanceled()) return;
            // A command this stand-in game does not hold (the game's own, another mod's) is shown as asked.
            if (dispatcher.getRoot().getChild(command.split(" ", 2)[0]) == null) {
                standin.Out.line("[command] " + command);
                return;
            }
            dispatcher.execute(event.getParseResults());
        } catch (CommandSyntaxException e) {
            source.sendFailure(fromMessage(e.getRawMessage()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                source.sendFailure(contextLine(e.getInput(), e.getCursor()));
            }
        } catch (Exception e) {
            LOGGER.error("Command exception: /{}", command, e);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
    }

    private static Component fromMessage(Message message) {
        return message instanceof Component component ? component : Component.literal(message.getString());
    }

    /** The last ten characters before the error, the rest of the input underlined, then "<--[HERE]". */
    private static Component contextLine(String input, int cursor) {
        int end = Math.min(input.length(), cursor);
        MutableComponent line = Component.empty().withStyle(ChatFormatting.GRAY);
        if (end > 10) {
            line.append("...");
        }
        line.append(input.substring(Math.max(0, end - 10), end));
        if (end < input.length()) {
            line.append(Component.literal(input.substring(end)).withStyle(ChatFormatting.RED, ChatFormatting.UNDERLINE));
        }
        line.append(Component.literal("<--[HERE]").withStyle(ChatFormatting.RED, ChatFormatting.ITALIC));
        return line;
    }
}
