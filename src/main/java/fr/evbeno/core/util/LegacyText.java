/*
 * Turns a string with legacy codes into a component tree in a single scan. Plain characters
 * collect in a buffer, which is appended as a styled literal whenever a code changes the running
 * style. Both the section sign and '&' act as markers. readHex reads hex colours in the x form,
 * and single-letter codes are looked up in ChatFormatting and merged into the style by apply.
 * Unknown codes, and a marker at the very end, stay as literal text.
 */
package fr.evbeno.core.util;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

/**
 * Translates legacy colour codes (&#167;a, &amp;a, &#167;x&#167;f&#167;f&#167;0&#167;0&#167;0&#167;0) to chat components.
 */
public final class LegacyText {

    private LegacyText() {
    }

    public static MutableComponent parse(String text) {
        MutableComponent root = Component.empty();
        if (text == null || text.isEmpty()) {
            return root;
        }
        Style style = Style.EMPTY;
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A marker in the last position has no code letter after it, so it is kept as text.
            boolean isCode = (c == '\u00a7' || c == '&') && i + 1 < text.length();
            if (isCode) {
                // Lowercasing makes an uppercase X take the hex path as well.
                char codeChar = Character.toLowerCase(text.charAt(i + 1));
                if (codeChar == 'x') {
                    // On a malformed sequence readHex returns -1 and the x falls through to the
                    // ChatFormatting lookup below.
                    int rgb = readHex(text, i);
                    if (rgb >= 0) {
                        if (current.length() > 0) {
                            root.append(Component.literal(current.toString()).setStyle(style));
                            current.setLength(0);
                        }
                        // A hex colour, like a named colour, starts from an empty style, dropping
                        // any bold or italic set before it.
                        style = Style.EMPTY.withColor(TextColor.fromRgb(rgb));
                        // Skips the x and the six marker-digit pairs, 13 characters, and the
                        // loop's i++ then moves past them, so 14 characters are consumed including
                        // the marker.
                        i += 13;
                        continue;
                    }
                }
                ChatFormatting fmt = ChatFormatting.getByCode(codeChar);
                if (fmt != null) {
                    if (current.length() > 0) {
                        root.append(Component.literal(current.toString()).setStyle(style));
                        current.setLength(0);
                    }
                    style = apply(style, fmt);
                    // Together with the loop increment, this consumes both the marker and the code
                    // letter.
                    i++;
                    continue;
                }
            }
            current.append(c);
        }
        if (current.length() > 0) {
            root.append(Component.literal(current.toString()).setStyle(style));
        }
        return root;
    }

    private static int readHex(String text, int start) {
        // A full sequence ends at start+13, so that index must exist; with start 0 the text needs
        // at least 14 characters.
        if (start + 13 >= text.length()) {
            return -1;
        }
        // Each pair must use the same marker as the x, so a sequence that mixes section signs and
        // ampersands is rejected.
        char marker = text.charAt(start);
        int value = 0;
        for (int pair = 0; pair < 6; pair++) {
            int at = start + 2 + pair * 2;
            if (text.charAt(at) != marker) {
                return -1;
            }
            int digit = Character.digit(text.charAt(at + 1), 16);
            if (digit < 0) {
                return -1;
            }
            // Digits are shifted in most significant first, so the digits ff0000 build 0xFF0000.
            value = (value << 4) | digit;
        }
        return value;
    }

    private static Style apply(Style style, ChatFormatting fmt) {
        if (fmt == ChatFormatting.RESET) {
            return Style.EMPTY;
        }
        // A colour code drops decorations set before it, while decoration codes below add to the
        // current style.
        if (fmt.isColor()) {
            return Style.EMPTY.withColor(fmt);
        }
        return switch (fmt) {
            case BOLD -> style.withBold(true);
            case ITALIC -> style.withItalic(true);
            case UNDERLINE -> style.withUnderlined(true);
            case STRIKETHROUGH -> style.withStrikethrough(true);
            case OBFUSCATED -> style.withObfuscated(true);
            default -> style;
        };
    }
}
