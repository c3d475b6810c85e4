// Stand-in for the built-in command errors, worded as the game shows them in English.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

public class BuiltInExceptions implements BuiltInExceptionProvider {

    private static Dynamic2CommandExceptionType two(String format) {
        return new Dynamic2CommandExceptionType((a, b) -> new LiteralMessage(String.format(format, a, b)));
    }

    private static DynamicCommandExceptionType one(String format) {
        return new DynamicCommandExceptionType(a -> new LiteralMessage(String.format(format, a)));
    }

    private static SimpleCommandExceptionType simple(String text) {
        return new SimpleCommandExceptionType(new LiteralMessage(text));
    }

    private static final Dynamic2CommandExceptionType DOUBLE_TOO_SMALL = two("Double must not be less than %2$s, found %1$s");
    private static final Dynamic2CommandExceptionType DOUBLE_TOO_BIG = two("Double must not be more than %2$s, found %1$s");
    private static final Dynamic2CommandExceptionType FLOAT_TOO_SMALL = two("Float must not be less than %2$s, found %1$s");
    private static final Dynamic2CommandExceptionType FLOAT_TOO_BIG = two("Float must not be more than %2$s, found %1$s");
    private static final Dynamic2CommandExceptionType INTEGER_TOO_SMALL = two("Integer must not be less than %2$s, found %1$s");
    private static final Dynamic2CommandExceptionType INTEGER_TOO_BIG = two("Integer must not be more than %2$s, found %1$s");
    private static final Dynamic2CommandExceptionType LONG_TOO_SMALL = two("Long must not be less than %2$s, found %1$s");
    private static final Dynamic2CommandExceptionType LONG_TOO_BIG = two("Long must not be more than %2$s, found %1$s");
    private static final DynamicCommandExceptionType LITERAL_INCORRECT = one("Expected literal %s");
    private static final SimpleCommandExceptionType READER_EXPECTED_START_OF_QUOTE = simple("Expected quote to start a string");
    private static final SimpleCommandExceptionType READER_EXPECTED_END_OF_QUOTE = simple("Unclosed quoted string");
    private static final DynamicCommandExceptionType READER_INVALID_ESCAPE = one("Invalid escape sequence '%s' in quoted string");
    private static final DynamicCommandExceptionType READER_INVALID_BOOL = one("Invalid boolean, expected 'true' or 'false' but found '%s'");
    private static final DynamicCommandExceptionType READER_INVALID_INT = one("Invalid integer '%s'");
    private static final SimpleCommandExceptionType READER_EXPECTED_INT = simple("Expected integer");
    private static final DynamicCommandExceptionType READER_INVALID_LONG = one("Invalid long '%s'");
    private static final SimpleCommandExceptionType READER_EXPECTED_LONG = simple("Expected long");
    private static final DynamicCommandExceptionType READER_INVALID_DOUBLE = one("Invalid double '%s'");
    private static final SimpleCommandExceptionType READER_EXPECTED_DOUBLE = simple("Expected double");
    private static final DynamicCommandExceptionType READER_INVALID_FLOAT = one("Invalid float '%s'");
    private static final SimpleCommandExceptionType READER_EXPECTED_FLOAT = simple("Expected float");
    private static final SimpleCommandExceptionType READER_EXPECTED_BOOL = simple("Expected boolean");
    private static final DynamicCommandExceptionType READER_EXPECTED_SYMBOL = one("Expected '%s'");
    /**
     * Brigadier's own BuiltInExceptions words this error as "Unknown command"; this stub uses a
     * longer text, so messages from this stub differ from the library's.
     */
    private static final SimpleCommandExceptionType DISPATCHER_UNKNOWN_COMMAND = simple("Unknown or incomplete command, see below for error");
    private static final SimpleCommandExceptionType DISPATCHER_UNKNOWN_ARGUMENT = simple("Incorrect argument for command");
    private static final SimpleCommandExceptionType DISPATCHER_EXPECTED_ARGUMENT_SEPARATOR = simple("Expected whitespace to end one argument, but found trailing data");
    private static final DynamicCommandExceptionType DISPATCHER_PARSE_EXCEPTION = one("Could not parse command: %s");

    @Override public Dynamic2CommandExceptionType doubleTooLow() { return DOUBLE_TOO_SMALL; }
    @Override public Dynamic2CommandExceptionType doubleTooHigh() { return DOUBLE_TOO_BIG; }
    @Override public Dynamic2CommandExceptionType floatTooLow() { return FLOAT_TOO_SMALL; }
    @Override public Dynamic2CommandExceptionType floatTooHigh() { return FLOAT_TOO_BIG; }
    @Override public Dynamic2CommandExceptionType integerTooLow() { return INTEGER_TOO_SMALL; }
    @Override public Dynamic2CommandExceptionType integerTooHigh() { return INTEGER_TOO_BIG; }
    @Override public Dynamic2CommandExceptionType longTooLow() { return LONG_TOO_SMALL; }
    @Override public Dynamic2CommandExceptionType longTooHigh() { return LONG_TOO_BIG; }
    @Override public DynamicCommandExceptionType literalIncorrect() { return LITERAL_INCORRECT; }
    @Override public SimpleCommandExceptionType readerExpectedStartOfQuote() { return READER_EXPECTED_START_OF_QUOTE; }
    @Override public SimpleCommandExceptionType readerExpectedEndOfQuote() { return READER_EXPECTED_END_OF_QUOTE; }
    @Override public DynamicCommandExceptionType readerInvalidEscape() { return READER_INVALID_ESCAPE; }
    @Override public DynamicCommandExceptionType readerInvalidBool() { return READER_INVALID_BOOL; }
    @Override public DynamicCommandExceptionType readerInvalidInt() { return READER_INVALID_INT; }
    @Override public SimpleCommandExceptionType readerExpectedInt() { return READER_EXPECTED_INT; }
    @Override public DynamicCommandExceptionType readerInvalidLong() { return READER_INVALID_LONG; }
    @Override public SimpleCommandExceptionType readerExpectedLong() { return READER_EXPECTED_LONG; }
    @Override public DynamicCommandExceptionType readerInvalidDouble() { return READER_INVALID_DOUBLE; }
    @Override public SimpleCommandExceptionType readerExpectedDouble() { return READER_EXPECTED_DOUBLE; }
    @Override public DynamicCommandExceptionType readerInvalidFloat() { return READER_INVALID_FLOAT; }
    @Override public SimpleCommandExceptionType readerExpectedFloat() { return READER_EXPECTED_FLOAT; }
    @Override public SimpleCommandExceptionType readerExpectedBool() { return READER_EXPECTED_BOOL; }
    @Override public DynamicCommandExceptionType readerExpectedSymbol() { return READER_EXPECTED_SYMBOL; }
    @Override public SimpleCommandExceptionType dispatcherUnknownCommand() { return DISPATCHER_UNKNOWN_COMMAND; }
    @Override public SimpleCommandExceptionType dispatcherUnknownArgument() { return DISPATCHER_UNKNOWN_ARGUMENT; }
    @Override public SimpleCommandExceptionType dispatcherExpectedArgumentSeparator() { return DISPATCHER_EXPECTED_ARGUMENT_SEPARATOR; }
    @Override public DynamicCommandExceptionType dispatcherParseException() { return DISPATCHER_PARSE_EXCEPTION; }
}
