// Stand-in for the game's TextColor: an RGB text colour, named when it is one of the 16 chat colours.
package net.minecraft.network.chat;

import java.util.Locale;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;
    private final String name;

    private TextColor(int value, String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    public static TextColor fromRgb(int rgb) {
        return new TextColor(rgb, null);
    }

    /**
     * Builds a new TextColor on every call, while the game returns one shared instance per chat
     * colour, so compare these with equals, not ==.
     */
    public static TextColor fromLegacyFormat(ChatFormatting format) {
        return format.isColor() ? new TextColor(format.getColor(), format.getName()) : null;
    }

    /** "#RRGGBB" or a chat colour name; null when neither. */
    public static TextColor parseColor(String text) {
        if (text.startsWith("#")) {
            try {
                return fromRgb(Integer.parseInt(text.substring(1), 16));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        ChatFormatting format = ChatFormatting.getByName(text);
        return format != null && format.isColor() ? fromLegacyFormat(format) : null;
    }

    public int getValue() {
        return value;
    }

    public String serialize() {
        return name != null ? name : formatValue();
    }

    public String formatValue() {
        return String.format(Locale.ROOT, "#%06X", value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextColor c && c.value == value && java.util.Objects.equals(c.name, name);
    }

    @Override
    public int hashCode() {
        return 31 * value + (name != null ? name.hashCode() : 0);
    }

    @Override
    public String toString() {
        return serialize();
    }
}
