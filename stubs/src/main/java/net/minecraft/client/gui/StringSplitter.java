// Stand-in for the game's StringSplitter: text widths measured with the font's fixed character width.
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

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
