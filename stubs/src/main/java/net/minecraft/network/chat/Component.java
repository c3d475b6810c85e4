// Stand-in for the game's Component: a plain tree of styled text (literal or translatable) with siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.brigadier.Message;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

/**
 * Each node holds contents, a style and siblings; visits walk contents then siblings, stopping at
 * the first present result, and Serializer maps the tree to and from chat JSON.
 */
public interface Component extends Message, FormattedText {

    Style getStyle();

    ComponentContents getContents();

    List<Component> getSiblings();

    /** The whole text of this node and its siblings, without styles. */
    @Override
    default String getString() {
        return FormattedText.super.getString();
    }

    /** At most {@code max} characters of {@link #getString()}. */
    default String getString(int max) {
        String s = getString();
        return s.length() <= max ? s : s.substring(0, max);
    }

    /** A copy of this node alone (contents and style), without siblings. */
    default MutableComponent plainCopy() {
        return MutableComponent.create(getContents()).setStyle(getStyle());
    }

    /** A copy of this node with the same siblings. */
    default MutableComponent copy() {
        MutableComponent copy = plainCopy();
        for (Component sibling : getSiblings()) copy.append(sibling);
        return copy;
    }

    @Override
    default <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        Optional<T> r = getContents().visit(consumer);
        if (r.isPresent()) return r;
        for (Component sibling : getSiblings()) {
            r = sibling.visit(consumer);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    @Override
    default <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style parent) {
        Style style = getStyle().applyTo(parent);
        Optional<T> r = getContents().visit(consumer, style);
        if (r.isPresent()) return r;
        for (Component sibling : getSiblings()) {
            r = sibling.visit(consumer, style);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    /** The text as a sequence of styled code points, in reading order. */
    default FormattedCharSequence getVisualOrderText() {
        // Pieces are added left to right with no bidirectional reordering, while the game's
        // component builds this through the current Language's visual ordering.
        List<FormattedCharSequence> parts = new ArrayList<>();
        visit((style, text) -> {
            parts.add(FormattedCharSequence.forward(text, style));
            return Optional.empty();
        }, Style.EMPTY);
        return FormattedCharSequence.composite(parts);
    }

    static MutableComponent literal(String text) {
        return MutableComponent.create(PlainTextContents.create(text));
    }

    static MutableComponent empty() {
        return MutableComponent.create(PlainTextContents.EMPTY);
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.create(new TranslatableContents(key, null, TranslatableContents.NO_ARGS));
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, null, args));
    }

    /** JSON text form of components, as the game's chat JSON. */
    class Serializer {
        private Serializer() {}

        /**
         * Registries are ignored here and in fromJson, while the game's serializer uses them to
         * encode registry-dependent values.
         */
        public static String toJson(Component component, HolderLookup.Provider registries) {
            return serialize(component).toString();
        }

        public static JsonElement serialize(Component component) {
            JsonObject json = new JsonObject();
            ComponentContents contents = component.getContents();
            if (contents instanceof TranslatableContents t) {
                json.addProperty("translate", t.getKey());
                if (t.getFallback() != null) json.addProperty("fallback", t.getFallback());
                if (t.getArgs().length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object arg : t.getArgs()) {
                        if (arg instanceof Component c) with.add(serialize(c));
                        else if (arg instanceof Number n) with.add(n);
                        else if (arg instanceof Boolean b) with.add(b);
                        else with.add(String.valueOf(arg));
                    }
                    json.add("with", with);
                }
            } else if (contents instanceof PlainTextContents p) {
                json.addProperty("text", p.text());
            } else {
                // Contents other than plain or translatable text, such as keybind, score, selector
                // or NBT, become empty text in this stub, while the game writes their own fields.
                json.addProperty("text", "");
            }
            Style.Serializer.write(component.getStyle(), json);
            if (!component.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sibling : component.getSiblings()) extra.add(serialize(sibling));
                json.add("extra", extra);
            }
            return json;
        }

        public static MutableComponent fromJson(String json, HolderLookup.Provider registries) {
            return json == null ? null : deserialize(JsonParser.parseString(json));
        }

        public static MutableComponent deserialize(JsonElement element) {
            if (element == null || element.isJsonNull()) return null;
            if (element.isJsonPrimitive()) return literal(element.getAsString());
            if (element.isJsonArray()) {
                MutableComponent root = null;
                for (JsonElement part : element.getAsJsonArray()) {
                    MutableComponent c = deserialize(part);
                    if (root == null) root = c;
                    else root.append(c);
                }
                return root == null ? empty() : root;
            }
            JsonObject json = element.getAsJsonObject();
            MutableComponent result;
            if (json.has("translate")) {
                Object[] args = TranslatableContents.NO_ARGS;
                if (json.has("with")) {
                    JsonArray with = json.getAsJsonArray("with");
                    args = new Object[with.size()];
                    for (int i = 0; i < args.length; i++) {
                        JsonElement a = with.get(i);
                        args[i] = a instanceof JsonPrimitive p && !p.isString() ? p.getAsString() : deserialize(a);
                    }
                }
                String fallback = json.has("fallback") ? json.get("fallback").getAsString() : null;
                result = MutableComponent.create(new TranslatableContents(json.get("translate").getAsString(), fallback, args));
            } else {
                result = literal(json.has("text") ? json.get("text").getAsString() : "");
            }
            result.setStyle(Style.Serializer.read(json));
            if (json.has("extra")) {
                for (JsonElement e : json.getAsJsonArray("extra")) result.append(deserialize(e));
            }
            return result;
        }
    }
}
