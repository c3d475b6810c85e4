// Stand-in for the game's StringSplitter: measures text with the font's widths.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/**
 * Wraps a Font here; the game's wraps a width provider.
 */
public class StringSplitter {
    private final Font font;

    public StringSplitter(Font font) {
        this.font = font;
    }

    public float stringWidth(String text) {
        return font.width(text);
    }

    public float stringWidth(FormattedText text) {
        return font.width(text);
    }

    public float stringWidth(FormattedCharSequence text) {
        return font.width(text);
    }
}
