package fr.evbeno.core.client.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * Text set in the shared bitmap font {@code recraftcore:thaleah}, and its
 * measured widths.
 */
public final class RcFont {

    public static final ResourceLocation ID =
        ResourceLocation.fromNamespaceAndPath("recraftcore", "thaleah");

    private RcFont() {
    }

    /**
     * A string set in the shared font.
     *
     * <p>{@code Œ}/{@code œ} are folded to {@code OE}/{@code oe} first.
     */
    public static MutableComponent of(String text) {
        // Null gives an empty component. Œ and œ become two letters before the text is measured or
        // drawn.
        String plain = text == null ? "" : text.replace("Œ", "OE").replace("œ", "oe");
        return Component.literal(plain)
            .withStyle(s -> s.withFont(ID));
    }

    /** A component set in the shared font throughout, keeping what it had. */
    public static MutableComponent of(
        Component text) {
        // An empty parent carries the font with the text as its child, so the text takes the font
        // unless it names its own.
        return Component.empty()
            .withStyle(s -> s.withFont(ID))
            .append(text);
    }

    /** Width in pixels, rounded up. */
    public static int width(Font font, FormattedText t) {
        // Each width rounds up, so a fractional width never measures short.
        return Mth.ceil(font.getSplitter().stringWidth(t));
    }

    public static int width(Font font, FormattedCharSequence t) {
        return Mth.ceil(font.getSplitter().stringWidth(t));
    }

    public static int width(Font font, String s) {
        return Mth.ceil(font.getSplitter().stringWidth(s));
    }

}
