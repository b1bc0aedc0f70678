package com.drabefen.manager.util;

/**
 * Whether a name's first character is a letter or digit of the Latin alphabet, which sorts before
 * other names.
 */
public class CharValidator {

    public static boolean isValidChar(String text) {
        return text != null && text.matches("[A-Za-z0-9]");
    }
}
