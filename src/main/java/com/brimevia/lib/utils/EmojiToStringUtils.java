/*
 * Classifies a single char as emoji or text.
 */
package com.brimevia.lib.utils;

/**
 * Tells emoji apart from plain text, one UTF-16 char at a time: the halves of a surrogate pair,
 * the symbol blocks, the variation selector and the zero-width joiner count as emoji.
 */
public class EmojiToStringUtils {

    public static boolean isEmoji(char c) {
        // Emoji above U+FFFF take two chars, each a surrogate, so both halves test true.
        return Character.isSurrogate(c)
                || (c >= 0x2600 && c <= 0x27BF)
                || (c >= 0x2B00 && c <= 0x2BFF)
                || c == 0xFE0F || c == 0x200D;
    }
}
