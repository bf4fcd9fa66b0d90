// Stand-in for Brigadier (not the library): a cursor over a command line that reads words, strings and numbers.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public char read() { return string.charAt(cursor++); }
    public void skip() { cursor++; }
    public String getRemaining() { return string.substring(cursor); }

    public CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message, string, cursor);
    }

    public static boolean isAllowedInUnquotedString(char c) {
        return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) cursor++;
        return string.substring(start, cursor);
    }

    public String readQuotedString() throws CommandSyntaxException {
        // Only a double quote opens a string here, and the end of the line throws; Brigadier also
        // accepts a single quote and returns an empty string at the end.
        if (!canRead() || peek() != '"') throw error("Expected quote to start a string");
        int start = cursor;
        skip();
        StringBuilder out = new StringBuilder();
        while (canRead()) {
            char c = read();
            if (c == '\\') {
                if (!canRead()) break;
                char next = read();
                if (next != '"' && next != '\\') {
                    cursor--;
                    throw error("Invalid escape sequence '" + next + "' in quoted string");
                }
                out.append(next);
            } else if (c == '"') {
                return out.toString();
            } else {
                out.append(c);
            }
        }
        cursor = start;
        throw error("Unclosed quoted string");
    }

    /** A "quoted string" or, when it does not start with a quote, an unquoted word. */
    public String readString() throws CommandSyntaxException {
        // A leading single quote reads as an empty unquoted word here, where Brigadier reads a
        // quoted string.
        if (canRead() && peek() == '"') return readQuotedString();
        return readUnquotedString();
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '-' || peek() == '.')) cursor++;
        String number = string.substring(start, cursor);
        if (number.isEmpty()) throw error("Expected integer");
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            cursor = start;
            throw error("Invalid integer '" + number + "'");
        }
    }
}
