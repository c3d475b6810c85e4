// Stand-in for the game's Font: every character is 6 GUI pixels wide and a line 9 high; legacy
// formatting codes take no width. Wrapping splits on spaces; nothing is drawn.
package net.minecraft.client.gui;


import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.StringSplitter;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

public class Font {
    /** Width of one character in GUI pixels (the stand-in has a fixed-width font). */
    private static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    public int width(String text) {
        if (text == null) return 0;
        String visible = strip(text);
        return visible.codePointCount(0, visible.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(plain(text));
    }

    public StringSplitter getSplitter() {
        return new StringSplitter(this);
    }

    /** The longest start of {@code text} that fits in {@code maxWidth}. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        return plainSubstrByWidth(text, maxWidth, false);
    }

    /** The longest start (or end, when {@code tail}) of {@code text} that fits in {@code maxWidth}. */
    public String plainSubstrByWidth(String text, int maxWidth, boolean tail) {
        int len = text.length();
        int keep = 0;
        for (int n = 1; n <= len; n++) {
            String part = tail ? text.substring(len - n) : text.substring(0, n);
            if (width(part) > maxWidth) break;
            keep = n;
        }
        return tail ? text.substring(len - keep) : text.substring(0, keep);
    }

    public FormattedText substrByWidth(FormattedText text, int maxWidth) {
        return Component.literal(plainSubstrByWidth(text.getString(), maxWidth));
    }

    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        return split(text.getString(), maxWidth);
    }

    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        return split(text.getString(), maxWidth);
    }

    private List<FormattedCharSequence> split(String text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String line : wrap(text, maxWidth)) out.add(sequence(line));
        return out;
    }

    public int wordWrapHeight(String text, int maxWidth) {
        return lineHeight * wrap(text, maxWidth).size();
    }

    public int wordWrapHeight(FormattedText text, int maxWidth) {
        return wordWrapHeight(text.getString(), maxWidth);
    }

    /** Draws nothing (the text goes to the level renderer's record); returns the x just after the text, as the game does. */
    public int drawInBatch(String text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
            MultiBufferSource buffer, DisplayMode mode, int backgroundColor, int packedLight) {
        LevelRenderer.drew("text", "\"" + strip(text) + "\"");
        return (int) x + width(text) + (dropShadow ? 1 : 0);
    }

    public int drawInBatch(Component text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
            MultiBufferSource buffer, DisplayMode mode, int backgroundColor, int packedLight) {
        LevelRenderer.drew("text", "\"" + strip(text.getString()) + "\"");
        return (int) x + width(text) + (dropShadow ? 1 : 0);
    }

    public int drawInBatch(FormattedCharSequence text, float x, float y, int color, boolean dropShadow,
            Matrix4f pose, MultiBufferSource buffer, DisplayMode mode, int backgroundColor, int packedLight) {
        LevelRenderer.drew("text", "\"" + strip(plain(text)) + "\"");
        return (int) x + width(text) + (dropShadow ? 1 : 0);
    }

    // ------------------------------------------------------------------ plain-text helpers

    /** Lines of at most {@code maxWidth}: breaks at newlines, then at the last space that fits. */
    static List<String> wrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String paragraph : text.split("\n", -1)) {
            String rest = paragraph;
            while (strip(rest).length() > perLine) {
                int cut = cutIndex(rest, perLine);
                int space = rest.lastIndexOf(' ', cut);
                int end = space > 0 ? space : cut;
                lines.add(rest.substring(0, end));
                rest = rest.substring(space > 0 ? space + 1 : cut);
            }
            lines.add(rest);
        }
        return lines;
    }

    /** Index in {@code s} after {@code visible} visible characters (formatting codes skipped). */
    private static int cutIndex(String s, int visible) {
        int seen = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\u00a7' && i + 1 < s.length()) {
                i++;
                continue;
            }
            if (seen == visible) return i;
            seen++;
        }
        return s.length();
    }

    /** The text without legacy formatting codes (section sign and the following character). */
    public static String strip(String text) {
        if (text.indexOf('\u00a7') < 0) return text;
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                i++;
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    static FormattedCharSequence sequence(String text) {
        return sink -> {
            int i = 0;
            while (i < text.length()) {
                int cp = text.codePointAt(i);
                if (!sink.accept(i, Style.EMPTY, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }

    /** The characters of a sequence, styles dropped. */
    public static String plain(FormattedCharSequence text) {
        StringBuilder sb = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            sb.appendCodePoint(codePoint);
            return true;
        });
        return sb.toString();
    }

    public enum DisplayMode {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }
}
