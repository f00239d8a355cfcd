// Stand-in for Minecraft (net.minecraft.nbt.TagParser), written for this project from the calls the mod makes; not the real code.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Reads SNBT, the text form of NBT: {key: value, ...}, [a, b], [B; 1b], [I; 1], [L; 1L], quoted
 * strings ("..." or '...', backslash escapes) and bare words. A bare word is a number when it looks
 * like one (suffix b, s, L, f, d; no suffix: int, or double with a point or exponent), true/false are
 * bytes, anything else is a string.
 */
public final class TagParser {
    private static final Pattern DOUBLE_NO_SUFFIX = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");

    private final String input;
    private int cursor;

    private TagParser(String input) {
        this.input = input;
    }

    /** Parses a whole text that holds one compound. */
    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(text);
        parser.skipWhitespace();
        CompoundTag tag = parser.readCompound();
        parser.skipWhitespace();
        if (parser.cursor < text.length()) {
            throw parser.error("Unexpected trailing data");
        }
        return tag;
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message, input, cursor);
    }

    private void skipWhitespace() {
        while (cursor < input.length() && Character.isWhitespace(input.charAt(cursor))) {
            cursor++;
        }
    }

    private boolean canRead() {
        return cursor < input.length();
    }

    private char peek() {
        return input.charAt(cursor);
    }

    private void expect(char c) throws CommandSyntaxException {
        skipWhitespace();
        if (!canRead() || peek() != c) {
            throw error("Expected '" + c + "'");
        }
        cursor++;
    }

    /** Skips a comma (with whitespace around); false when there is none. */
    private boolean separator() {
        skipWhitespace();
        if (canRead() && peek() == ',') {
            cursor++;
            skipWhitespace();
            return true;
        }
        return false;
    }

    private static boolean isBareChar(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private String readBare() {
        int start = cursor;
        while (canRead() && isBareChar(peek())) {
            cursor++;
        }
        return input.substring(start, cursor);
    }

    private String readQuoted() throws CommandSyntaxException {
        char quote = input.charAt(cursor++);
        StringBuilder sb = new StringBuilder();
        while (canRead()) {
            char c = input.charAt(cursor++);
            if (c == '\\') {
                if (!canRead()) {
                    break;
                }
                // Any character after a backslash is kept as is here, unlike brigadier's
                // quoted-string reader, which accepts only an escaped backslash or closing quote
                // and throws on any other escape.
                sb.append(input.charAt(cursor++));
            } else if (c == quote) {
                return sb.toString();
            } else {
                sb.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    private String readKey() throws CommandSyntaxException {
        skipWhitespace();
        if (!canRead()) {
            throw error("Expected key");
        }
        if (peek() == '"' || peek() == '\'') {
            return readQuoted();
        }
        String key = readBare();
        if (key.isEmpty()) {
            throw error("Expected key");
        }
        return key;
    }

    private Tag readValue() throws CommandSyntaxException {
        skipWhitespace();
        if (!canRead()) {
            throw error("Expected value");
        }
        char c = peek();
        if (c == '{') {
            return readCompound();
        }
        if (c == '[') {
            return readListOrArray();
        }
        if (c == '"' || c == '\'') {
            return StringTag.valueOf(readQuoted());
        }
        String word = readBare();
        if (word.isEmpty()) {
            throw error("Expected value");
        }
        return typed(word);
    }

    private CompoundTag readCompound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipWhitespace();
        while (canRead() && peek() != '}') {
            String key = readKey();
            expect(':');
            tag.put(key, readValue());
            if (!separator()) {
                break;
            }
        }
        expect('}');
        return tag;
    }

    private Tag readListOrArray() throws CommandSyntaxException {
        expect('[');
        if (cursor + 1 < input.length() && input.charAt(cursor + 1) == ';' && "BIL".indexOf(peek()) >= 0) {
            char kind = peek();
            cursor += 2;
            return readArray(kind);
        }
        ListTag list = new ListTag();
        skipWhitespace();
        while (canRead() && peek() != ']') {
            int at = cursor;
            Tag value = readValue();
            if (!list.isEmpty() && value.getId() != list.getElementType()) {
                cursor = at;
                throw error("Can't insert " + value + " into a list of type " + list.getElementType());
            }
            list.add(value);
            if (!separator()) {
                break;
            }
        }
        expect(']');
        return list;
    }

    private Tag readArray(char kind) throws CommandSyntaxException {
        List<Number> values = new ArrayList<>();
        skipWhitespace();
        while (canRead() && peek() != ']') {
            // Any whole-number tag is accepted and then narrowed, so "[B; 300]" reads 300 as an
            // IntTag and stores the byte 44 (300 - 256), unlike Minecraft, which rejects an
            // element whose tag type differs from the array's element type.
            if (!(readValue() instanceof NumericTag n) || n instanceof FloatTag || n instanceof DoubleTag) {
                throw error("Expected whole numbers in a [" + kind + ";] array");
            }
            values.add(n.getAsNumber());
            if (!separator()) {
                break;
            }
        }
        expect(']');
        return switch (kind) {
            case 'B' -> {
                byte[] a = new byte[values.size()];
                for (int i = 0; i < a.length; i++) {
                    a[i] = values.get(i).byteValue();
                }
                yield new ByteArrayTag(a);
            }
            case 'I' -> new IntArrayTag(values.stream().mapToInt(Number::intValue).toArray());
            default -> new LongArrayTag(values.stream().mapToLong(Number::longValue).toArray());
        };
    }

    private static Tag typed(String word) {
        try {
            String body = word.substring(0, word.length() - 1);
            if (FLOAT.matcher(word).matches()) {
                return FloatTag.valueOf(Float.parseFloat(body));
            }
            if (BYTE.matcher(word).matches()) {
                return ByteTag.valueOf(Byte.parseByte(body));
            }
            if (LONG.matcher(word).matches()) {
                return LongTag.valueOf(Long.parseLong(body));
            }
            if (SHORT.matcher(word).matches()) {
                return ShortTag.valueOf(Short.parseShort(body));
            }
            if (INT.matcher(word).matches()) {
                return IntTag.valueOf(Integer.parseInt(word));
            }
            if (DOUBLE.matcher(word).matches()) {
                return DoubleTag.valueOf(Double.parseDouble(body));
            }
            if (DOUBLE_NO_SUFFIX.matcher(word).matches()) {
                return DoubleTag.valueOf(Double.parseDouble(word));
            }
        } catch (NumberFormatException ignored) {
            // out of range for its type: taken as a string, as below
        }
        if (word.equalsIgnoreCase("true")) {
            return ByteTag.ONE;
        }
        if (word.equalsIgnoreCase("false")) {
            return ByteTag.ZERO;
        }
        return StringTag.valueOf(word);
    }
}
