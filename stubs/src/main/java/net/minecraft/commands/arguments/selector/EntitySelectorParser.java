// Stand-in for the game's EntitySelectorParser: reads a player name, a UUID, or @p/@a/@r/@s/@e
// with the options name=, type= and limit=.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.UUID;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public class EntitySelectorParser {

    public static final SimpleCommandExceptionType ERROR_INVALID_NAME_OR_UUID =
            new SimpleCommandExceptionType(new LiteralMessage("Invalid name or UUID"));
    public static final DynamicCommandExceptionType ERROR_UNKNOWN_SELECTOR_TYPE =
            new DynamicCommandExceptionType(type -> new LiteralMessage("Unknown selector type '" + type + "'"));
    public static final SimpleCommandExceptionType ERROR_MISSING_SELECTOR_TYPE =
            new SimpleCommandExceptionType(new LiteralMessage("Missing selector type"));
    public static final DynamicCommandExceptionType ERROR_UNKNOWN_OPTION =
            new DynamicCommandExceptionType(option -> new LiteralMessage("Unknown option '" + option + "'"));
    public static final DynamicCommandExceptionType ERROR_EXPECTED_OPTION_VALUE =
            new DynamicCommandExceptionType(option -> new LiteralMessage("Expected value for option '" + option + "'"));
    public static final SimpleCommandExceptionType ERROR_EXPECTED_END_OF_OPTIONS =
            new SimpleCommandExceptionType(new LiteralMessage("Expected end of options"));
    public static final DynamicCommandExceptionType ERROR_ENTITY_TYPE_INVALID =
            new DynamicCommandExceptionType(type -> new LiteralMessage("Invalid or unknown entity type '" + type + "'"));
    public static final SimpleCommandExceptionType ERROR_LIMIT_TOO_SMALL =
            new SimpleCommandExceptionType(new LiteralMessage("Limit must be at least 1"));

    private final StringReader reader;

    public EntitySelectorParser(StringReader reader) {
        this.reader = reader;
    }

    public EntitySelector parse() throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            return parseSelector();
        }
        return parseNameOrUUID();
    }

    private EntitySelector parseNameOrUUID() throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        String text = reader.getString().substring(start, reader.getCursor());
        // The game reads this token with readString and tries UUID.fromString on any text,
        // catching the failure; this stub reads up to a space, so quoted names are not unquoted,
        // and only 36-character text with four dashes can become a UUID.
        if (text.length() == 36 && text.chars().filter(c -> c == '-').count() == 4) {
            try {
                return new EntitySelector(1, false, false, (char) 0, null, UUID.fromString(text), null, false, null);
            } catch (IllegalArgumentException ignored) {
                // not a UUID: fall through to the name checks
            }
        }
        if (text.isEmpty() || text.length() > 16) {
            reader.setCursor(start);
            throw ERROR_INVALID_NAME_OR_UUID.createWithContext(reader);
        }
        return new EntitySelector(1, false, false, (char) 0, text, null, null, false, null);
    }

    private EntitySelector parseSelector() throws CommandSyntaxException {
        if (!reader.canRead()) {
            throw ERROR_MISSING_SELECTOR_TYPE.createWithContext(reader);
        }
        int start = reader.getCursor();
        char kind = reader.read();
        int limit;
        switch (kind) {
            case 'p', 'r', 's' -> limit = 1;
            case 'a', 'e' -> limit = Integer.MAX_VALUE;
            default -> {
                reader.setCursor(start);
                throw ERROR_UNKNOWN_SELECTOR_TYPE.createWithContext(reader, "@" + kind);
            }
        }
        String name = null;
        boolean negated = false;
        EntityType<?> type = null;
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            reader.skipWhitespace();
            while (reader.canRead() && reader.peek() != ']') {
                int optionStart = reader.getCursor();
                String option = reader.readString();
                reader.skipWhitespace();
                if (!reader.canRead() || reader.peek() != '=') {
                    reader.setCursor(optionStart);
                    throw ERROR_EXPECTED_OPTION_VALUE.createWithContext(reader, option);
                }
                reader.skip();
                reader.skipWhitespace();
                // Only name, type and limit are read here; the game's other selector options, such
                // as distance, tag or sort, fall to the default branch and fail as unknown
                // options.
                switch (option) {
                    case "name" -> {
                        negated = reader.canRead() && reader.peek() == '!';
                        if (negated) {
                            reader.skip();
                        }
                        name = reader.readString();
                    }
                    // The game also accepts a leading ! to negate the type and # for an entity
                    // type tag; neither is handled in this stub.
                    case "type" -> {
                        int valueStart = reader.getCursor();
                        ResourceLocation id = ResourceLocation.read(reader);
                        type = EntityType.byKey(id);
                        if (type == null) {
                            reader.setCursor(valueStart);
                            throw ERROR_ENTITY_TYPE_INVALID.createWithContext(reader, id);
                        }
                    }
                    case "limit" -> {
                        int valueStart = reader.getCursor();
                        limit = reader.readInt();
                        if (limit < 1) {
                            reader.setCursor(valueStart);
                            throw ERROR_LIMIT_TOO_SMALL.createWithContext(reader);
                        }
                    }
                    default -> {
                        reader.setCursor(optionStart);
                        throw ERROR_UNKNOWN_OPTION.createWithContext(reader, option);
                    }
                }
                reader.skipWhitespace();
                if (reader.canRead() && reader.peek() == ',') {
                    reader.skip();
                    reader.skipWhitespace();
                } else if (!reader.canRead() || reader.peek() != ']') {
                    throw ERROR_EXPECTED_END_OF_OPTIONS.createWithContext(reader);
                }
            }
            if (!reader.canRead()) {
                throw ERROR_EXPECTED_END_OF_OPTIONS.createWithContext(reader);
            }
            reader.skip();
        }
        return new EntitySelector(limit, kind == 'e', true, kind, null, null, name, negated, type);
    }
}
