// Stand-in for the game's Language: the current translation table (empty until the client loads the
// language files, so a key reads as its fallback) that a mod may replace with inject, and the display
// order of text (left to right).
package net.minecraft.locale;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public abstract class Language {

    private static volatile Language instance = of(Map.of());

    /** Stand-in: a language over this table (key to text); a missing key reads as its fallback. */
    public static Language of(Map<String, String> table) {
        return new Language() {
            @Override
            public String getOrDefault(String key, String fallback) {
                return table.getOrDefault(key, fallback);
            }

            @Override
            public boolean has(String key) {
                return table.containsKey(key);
            }

            @Override
            public boolean isDefaultRightToLeft() {
                return false;
            }

            @Override
            public FormattedCharSequence getVisualOrder(FormattedText text) {
                List<FormattedCharSequence> parts = new ArrayList<>();
                text.visit((style, s) -> {
                    parts.add(FormattedCharSequence.forward(s, style));
                    return Optional.empty();
                }, Style.EMPTY);
                return FormattedCharSequence.composite(parts);
            }
        };
    }

    public static Language getInstance() {
        return instance;
    }

    public static void inject(Language language) {
        instance = language;
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public abstract String getOrDefault(String key, String fallback);

    public abstract boolean has(String key);

    public abstract boolean isDefaultRightToLeft();

    public abstract FormattedCharSequence getVisualOrder(FormattedText text);
}
