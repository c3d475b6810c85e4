// Stand-in for FTB Quests' TextUtils: turns the raw text written in a quest file into a Component.
package dev.ftb.mods.ftbquests.util;

import net.minecraft.network.chat.Component;

public final class TextUtils {
    private TextUtils() {}

    /**
     * Raw quest text as a Component: text wrapped in braces is a translation key, anything else is
     * literal text (its &amp;/§ format codes are kept in the text), as is an image line {image:...}.
     */
    public static Component parseRawText(String str) {
        if (str == null || str.isEmpty()) return Component.empty();
        String t = str.trim();
        if (t.length() > 2 && t.startsWith("{") && t.endsWith("}") && !t.substring(1, t.length() - 1).contains(" ")
                && !t.startsWith("{image:")) {
            return Component.translatable(t.substring(1, t.length() - 1));
        }
        return Component.literal(str);
    }
}
