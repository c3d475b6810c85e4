// Stand-in for the game's TagParser: reads SNBT text ({a:1b,b:"x",c:[1,2]}) into tags.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TagParser {
    private static final Pattern DOUBLE_NS = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");

    private final String text;
    private int pos;

    public TagParser(String text) {
        this.text = text;
    }

    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(text);
        CompoundTag tag = parser.readStruct();
        parser.skipWhitespace();
        if (parser.pos < text.length()) throw parser.error("Unexpected trailing data");
        return tag;
    }

    private CommandSyntaxException error(String message) {
        return new SimpleCommandExceptionType(Component.literal(message + " at position " + pos + ": " + text)).create();
    }

    private void skipWhitespace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private char peek() {
        return pos < text.length() ? text.charAt(pos) : '\0';
    }

    private void expect(char c) throws CommandSyntaxException {
        skipWhitespace();
        if (peek() != c) throw error("Expected '" + c + "'");
        pos++;
    }

    public Tag readValue() throws CommandSyntaxException {
        skipWhitespace();
        if (pos >= text.length()) throw error("Expected value");
        char c = peek();
        if (c == '{') return readStruct();
        if (c == '[') return readList();
        if (c == '"' || c == '\'') return StringTag.valueOf(readQuoted());
        String token = readUnquoted();
        if (token.isEmpty()) throw error("Expected value");
        return typed(token);
    }

    public CompoundTag readStruct() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipWhitespace();
        while (peek() != '}') {
            skipWhitespace();
            String key = peek() == '"' || peek() == '\'' ? readQuoted() : readUnquoted();
            if (key.isEmpty()) throw error("Expected key");
            expect(':');
            tag.put(key, readValue());
            skipWhitespace();
            if (peek() != ',') break;
            pos++;
            skipWhitespace();
        }
        expect('}');
        return tag;
    }

    private Tag readList() throws CommandSyntaxException {
        expect('[');
        if (pos + 1 < text.length() && text.charAt(pos + 1) == ';' && "BIL".indexOf(peek()) >= 0) {
            char kind = peek();
            pos += 2;
            List<Tag> values = readElements();
            if (kind == 'B') {
                byte[] data = new byte[values.size()];
                for (int i = 0; i < data.length; i++) data[i] = number(values.get(i)).getAsByte();
                return new ByteArrayTag(data);
            } else if (kind == 'I') {
                int[] data = new int[values.size()];
                for (int i = 0; i < data.length; i++) data[i] = number(values.get(i)).getAsInt();
                return new IntArrayTag(data);
            }
            long[] data = new long[values.size()];
            for (int i = 0; i < data.length; i++) data[i] = number(values.get(i)).getAsLong();
            return new LongArrayTag(data);
        }
        ListTag list = new ListTag();
        for (Tag t : readElements()) {
            if (list.getElementType() != Tag.TAG_END && list.getElementType() != t.getId()) {
                throw error("Can't insert " + t.getId() + " into list of " + list.getElementType());
            }
            list.add(t);
        }
        return list;
    }

    private NumericTag number(Tag t) throws CommandSyntaxException {
        if (t instanceof NumericTag n) return n;
        throw error("Expected a number in array");
    }

    private List<Tag> readElements() throws CommandSyntaxException {
        List<Tag> values = new ArrayList<>();
        skipWhitespace();
        while (peek() != ']') {
            values.add(readValue());
            skipWhitespace();
            if (peek() != ',') break;
            pos++;
        }
        expect(']');
        return values;
    }

    private String readQuoted() throws CommandSyntaxException {
        char quote = text.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            // Any character after a backslash is kept as it stands, so \n yields a plain n, which
            // the game's parser never does for that escape.
            if (c == '\\' && pos < text.length()) {
                sb.append(text.charAt(pos++));
            } else if (c == quote) {
                return sb.toString();
            } else {
                sb.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    private String readUnquoted() {
        int start = pos;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            // Character.isLetterOrDigit also passes non-ASCII letters and digits, so {é:1} parses
            // here, while the game allows only 0-9, A-Z, a-z and _ - . + in unquoted text.
            if (!(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == '+')) break;
            pos++;
        }
        return text.substring(start, pos);
    }

    private static Tag typed(String token) {
        try {
            if (FLOAT.matcher(token).matches()) return FloatTag.valueOf(Float.parseFloat(token.substring(0, token.length() - 1)));
            if (BYTE.matcher(token).matches()) return ByteTag.valueOf(Byte.parseByte(token.substring(0, token.length() - 1)));
            if (LONG.matcher(token).matches()) return LongTag.valueOf(Long.parseLong(token.substring(0, token.length() - 1)));
            if (SHORT.matcher(token).matches()) return ShortTag.valueOf(Short.parseShort(token.substring(0, token.length() - 1)));
            if (INT.matcher(token).matches()) return IntTag.valueOf(Integer.parseInt(token));
            if (DOUBLE.matcher(token).matches()) return DoubleTag.valueOf(Double.parseDouble(token.substring(0, token.length() - 1)));
            if (DOUBLE_NS.matcher(token).matches()) return DoubleTag.valueOf(Double.parseDouble(token));
        } catch (NumberFormatException ignored) {
            // out of range: kept as text, as the game does
        }
        if (token.equalsIgnoreCase("true")) return ByteTag.ONE;
        if (token.equalsIgnoreCase("false")) return ByteTag.ZERO;
        return StringTag.valueOf(token);
    }
}
