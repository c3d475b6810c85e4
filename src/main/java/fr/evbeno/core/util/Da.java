package fr.evbeno.core.util;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Message helpers: {@code info} for a chat line, {@code bar} for action-bar text. Callers
 * already carry their own prefix and colours ({@code §7[Evbeno Core] ...}), so no decoration is
 * added: a component is returned as an editable copy, and a string is read for its legacy
 * colour codes (§ or &amp;).
 */
public final class Da {

    private Da() {}

    /** A chat line, as an editable copy (callers may append to it). */
    public static MutableComponent info(Component text) {
        return text.copy();
    }

    /** A chat line from legacy text. */
    public static MutableComponent info(String text) {
        return LegacyText.parse(text);
    }

    /** Action-bar text, as an editable copy. */
    public static MutableComponent bar(Component text) {
        return text.copy();
    }

    /** Action-bar text from legacy text. */
    public static MutableComponent bar(String text) {
        return LegacyText.parse(text);
    }
}
