package com.quaralia.core.util.common;

/**
 * Checks of user-typed contact fields (mainland China formats).
 */
public class ValidateUtil {

    /**
     * 11 digits starting with 1.
     */
    public static boolean isMobile(String text) {
        return text.matches("1\\d{10}");
    }

    /**
     * Landline: optional area code 0xx or 0xxx (with or without "-"), 7 or 8 digits, optional "-" extension.
     */
    public static boolean isTelephone(String text) {
        return text.matches("(0\\d{2,3}-?)?\\d{7,8}(-\\d{1,6})?");
    }

    public static boolean isEmail(String text) {
        return text.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /**
     * One or more decimal digits only.
     */
    public static boolean isNumber(String text) {
        return text.matches("\\d+");
    }
}
