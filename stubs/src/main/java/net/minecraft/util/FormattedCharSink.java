// Stand-in for the game's FormattedCharSink: receives styled code points one by one.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    /** Returns false to stop the visit. */
    boolean accept(int index, Style style, int codePoint);
}
