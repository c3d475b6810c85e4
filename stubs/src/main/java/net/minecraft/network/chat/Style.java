// Stand-in for the game's Style: immutable text style (colour, bold..., click/hover events, font).
package net.minecraft.network.chat;

import java.util.Objects;

import com.google.gson.JsonObject;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

public final class Style {
    public static final ResourceLocation DEFAULT_FONT = ResourceLocation.withDefaultNamespace("default");
    public static final Style EMPTY = new Style(null, null, null, null, null, null, null, null, null, null);

    private final TextColor color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;
    private final Boolean strikethrough;
    private final Boolean obfuscated;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;
    private final String insertion;
    private final ResourceLocation font;

    private Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
                  Boolean obfuscated, ClickEvent clickEvent, HoverEvent hoverEvent, String insertion,
                  ResourceLocation font) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
        this.insertion = insertion;
        this.font = font;
    }

    public TextColor getColor() { return color; }
    public ResourceLocation getFont() { return font != null ? font : DEFAULT_FONT; }

    /**
     * Compares by value as well as by identity, because every with* method here builds a new
     * Style, even for an unchanged value or one that leaves every field unset; the game's Style
     * returns the same instance, or EMPTY, in those cases.
     */
    public boolean isEmpty() {
        return this == EMPTY || equals(EMPTY);
    }

    public Style withColor(TextColor color) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font);
    }

    public Style withColor(ChatFormatting format) {
        return withColor(format != null ? TextColor.fromLegacyFormat(format) : null);
    }

    public Style withColor(int rgb) {
        return withColor(TextColor.fromRgb(rgb));
    }

    public Style withBold(Boolean value) {
        return new Style(color, value, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font);
    }

    public Style withItalic(Boolean value) {
        return new Style(color, bold, value, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font);
    }

    public Style withUnderlined(Boolean value) {
        return new Style(color, bold, italic, value, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font);
    }

    public Style withStrikethrough(Boolean value) {
        return new Style(color, bold, italic, underlined, value, obfuscated, clickEvent, hoverEvent, insertion, font);
    }

    public Style withObfuscated(Boolean value) {
        return new Style(color, bold, italic, underlined, strikethrough, value, clickEvent, hoverEvent, insertion, font);
    }

    public Style withClickEvent(ClickEvent event) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, event, hoverEvent, insertion, font);
    }

    public Style withHoverEvent(HoverEvent event) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, event, insertion, font);
    }

    public Style withInsertion(String value) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, value, font);
    }

    public Style withFont(ResourceLocation value) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, value);
    }

    /** A colour replaces the colour; a format turns its flag on; RESET gives the empty style. */
    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case OBFUSCATED -> withObfuscated(true);
            case BOLD -> withBold(true);
            case STRIKETHROUGH -> withStrikethrough(true);
            case UNDERLINE -> withUnderlined(true);
            case ITALIC -> withItalic(true);
            case RESET -> EMPTY;
            default -> withColor(format);
        };
    }

    /**
     * RESET here only clears what came before it, and later formats still apply: BOLD, RESET,
     * ITALIC gives italic only. The game's applyFormats returns the empty style as soon as it
     * meets RESET and drops the later formats.
     */
    public Style applyFormats(ChatFormatting... formats) {
        Style s = this;
        for (ChatFormatting f : formats) s = s.applyFormat(f);
        return s;
    }

    /** This style with each value it leaves unset taken from {@code parent}. */
    public Style applyTo(Style parent) {
        if (this == EMPTY) return parent;
        if (parent == EMPTY) return this;
        return new Style(
                color != null ? color : parent.color,
                bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic,
                underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough,
                obfuscated != null ? obfuscated : parent.obfuscated,
                clickEvent != null ? clickEvent : parent.clickEvent,
                hoverEvent != null ? hoverEvent : parent.hoverEvent,
                insertion != null ? insertion : parent.insertion,
                font != null ? font : parent.font);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(s.color, color) && Objects.equals(s.bold, bold)
                && Objects.equals(s.italic, italic) && Objects.equals(s.underlined, underlined)
                && Objects.equals(s.strikethrough, strikethrough) && Objects.equals(s.obfuscated, obfuscated)
                && Objects.equals(s.clickEvent, clickEvent) && Objects.equals(s.hoverEvent, hoverEvent)
                && Objects.equals(s.insertion, insertion) && Objects.equals(s.font, font);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font);
    }

    @Override
    public String toString() {
        // Prints the set fields as a chat JSON object, unlike the game's Style, which lists them
        // in its own brace-delimited form.
        JsonObject json = new JsonObject();
        Serializer.write(this, json);
        return json.toString();
    }

    /** Reads and writes the style fields of a chat JSON object. */
    public static final class Serializer {
        private Serializer() {}

        public static void write(Style style, JsonObject json) {
            if (style.color != null) json.addProperty("color", style.color.serialize());
            if (style.bold != null) json.addProperty("bold", style.bold);
            if (style.italic != null) json.addProperty("italic", style.italic);
            if (style.underlined != null) json.addProperty("underlined", style.underlined);
            if (style.strikethrough != null) json.addProperty("strikethrough", style.strikethrough);
            if (style.obfuscated != null) json.addProperty("obfuscated", style.obfuscated);
            if (style.insertion != null) json.addProperty("insertion", style.insertion);
            if (style.font != null) json.addProperty("font", style.font.toString());
            if (style.clickEvent != null) {
                JsonObject click = new JsonObject();
                click.addProperty("action", style.clickEvent.getAction().getName());
                click.addProperty("value", style.clickEvent.getValue());
                json.add("clickEvent", click);
            }
            if (style.hoverEvent != null) {
                JsonObject hover = new JsonObject();
                hover.addProperty("action", style.hoverEvent.getAction().getName());
                Object value = style.hoverEvent.getValue(style.hoverEvent.getAction());
                if (value instanceof Component c) hover.add("contents", Component.Serializer.serialize(c));
                else hover.addProperty("contents", String.valueOf(value));
                json.add("hoverEvent", hover);
            }
        }

        public static Style read(JsonObject json) {
            Style s = EMPTY;
            if (json.has("color")) s = s.withColor(TextColor.parseColor(json.get("color").getAsString()));
            if (json.has("bold")) s = s.withBold(json.get("bold").getAsBoolean());
            if (json.has("italic")) s = s.withItalic(json.get("italic").getAsBoolean());
            if (json.has("underlined")) s = s.withUnderlined(json.get("underlined").getAsBoolean());
            if (json.has("strikethrough")) s = s.withStrikethrough(json.get("strikethrough").getAsBoolean());
            if (json.has("obfuscated")) s = s.withObfuscated(json.get("obfuscated").getAsBoolean());
            if (json.has("insertion")) s = s.withInsertion(json.get("insertion").getAsString());
            if (json.has("font")) s = s.withFont(ResourceLocation.tryParse(json.get("font").getAsString()));
            if (json.has("clickEvent")) {
                JsonObject click = json.getAsJsonObject("clickEvent");
                ClickEvent.Action action = ClickEvent.Action.getByName(click.get("action").getAsString());
                if (action != null) s = s.withClickEvent(new ClickEvent(action, click.get("value").getAsString()));
            }
            if (json.has("hoverEvent")) {
                JsonObject hover = json.getAsJsonObject("hoverEvent");
                // Only SHOW_TEXT hover events are read back here, and any other action is dropped,
                // although the game also reads its item and entity hover events.
                if (HoverEvent.Action.SHOW_TEXT.getName().equals(hover.get("action").getAsString())) {
                    s = s.withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                            Component.Serializer.deserialize(hover.get("contents"))));
                }
            }
            return s;
        }
    }
}
