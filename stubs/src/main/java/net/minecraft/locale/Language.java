// Stand-in for the game's Language: the current translation table (none loaded here) and the
// reordering of text for display (left to right only).
package net.minecraft.locale;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public abstract class Language {

    private static Language instance = new Language() {};

    public static Language getInstance() {
        return instance;
    }

    /** Display order of the text: pieces in reading order, with their styles. */
    public FormattedCharSequence getVisualOrder(FormattedText text) {
        List<FormattedCharSequence> parts = new ArrayList<>();
        text.visit((style, s) -> {
            parts.add(FormattedCharSequence.forward(s, style));
            return Optional.empty();
        }, net.minecraft.network.chat.Style.EMPTY);
        return FormattedCharSequence.composite(parts);
    }
}
