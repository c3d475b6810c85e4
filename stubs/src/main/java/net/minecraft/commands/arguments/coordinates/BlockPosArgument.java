// Stand-in for the game's BlockPosArgument: a block position "x y z" (absolute, ~relative or ^local).
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.CompletableFuture;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;

public class BlockPosArgument implements ArgumentType<Coordinates> {

    public static BlockPosArgument blockPos() {
        return new BlockPosArgument();
    }

    /** The position; every position counts as loaded in the stand-in. */
    public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        // The game also rejects positions outside the world's height.
        return getBlockPos(context, name);
    }

    public static BlockPos getBlockPos(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).getBlockPos(context.getSource());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '^') {
            return LocalCoordinates.parse(reader);
        }
        return WorldCoordinates.parseInt(reader);
    }

    /** Offers the source's own position as "~", "~ ~" and "~ ~ ~". */
    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (!(context.getSource() instanceof SharedSuggestionProvider)) {
            return Suggestions.empty();
        }
        String typed = builder.getRemaining();
        int parts = typed.isEmpty() ? 0 : typed.split(" ", -1).length - 1;
        // Always tildes here; the game offers "^ ^ ^" once the text starts with "^", and a client
        // looking at a block gets that block's coordinates.
        String rest = parts == 0 ? "~ ~ ~" : parts == 1 ? " ~ ~" : " ~";
        if (typed.isEmpty() || typed.endsWith(" ")) {
            rest = rest.startsWith(" ") ? rest.substring(1) : rest;
        }
        builder.suggest(typed + rest);
        return builder.buildFuture();
    }

    @Override
    public Collection<String> getExamples() {
        return Arrays.asList("0 0 0", "~ ~ ~", "^ ^ ^", "^1 ^ ^-5", "~0.5 ~1 ~-5");
    }
}
