// Stand-in for the game's SharedSuggestionProvider: helpers to offer completions, and the names a
// command source knows.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface SharedSuggestionProvider {

    Collection<String> getOnlinePlayerNames();

    /**
     * True when {@code candidate} starts with {@code typed}, or a part of it after '_', '.', ':' or
     * '/' does (so "stone" matches "minecraft:stone" and "st" matches "cobble_stone").
     */
    static boolean matchesSubStr(String typed, String candidate) {
        for (int i = 0; !candidate.startsWith(typed, i); ) {
            int next = -1;
            for (char separator : new char[] {'_', '.', ':', '/'}) {
                int at = candidate.indexOf(separator, i);
                if (at >= 0 && (next < 0 || at < next)) {
                    next = at;
                }
            }
            if (next < 0) {
                return false;
            }
            i = next + 1;
        }
        return true;
    }

    static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String candidate : candidates) {
            if (matchesSubStr(typed, candidate.toLowerCase(Locale.ROOT))) {
                builder.suggest(candidate);
            }
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(Stream<String> candidates, SuggestionsBuilder builder) {
        return suggest((Iterable<String>) candidates::iterator, builder);
    }

    static CompletableFuture<Suggestions> suggest(String[] candidates, SuggestionsBuilder builder) {
        return suggest(java.util.Arrays.asList(candidates), builder);
    }
}
