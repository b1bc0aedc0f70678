package com.drabefen.manager.util;

/**
 * Enum constants by their numeric value, which is their position in the enum.
 */
public class EnumUtils {

    /** Throws IllegalArgumentException for a value with no constant. */
    public static <E extends Enum<E>> E fromValue(Class<E> type, int value) {
        E[] constants = type.getEnumConstants();
        if (value < 0 || value >= constants.length) {
            throw new IllegalArgumentException(type.getSimpleName() + " has no value " + value);
        }
        return constants[value];
    }
}
